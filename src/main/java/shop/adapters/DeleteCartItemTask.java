/*
 * Background task that POSTs an account number and product id to the cart endpoint's
 * deleteCartItem action, then restarts the hosting activity with its current intent. It reaches
 * the context through the listener's adapter, so that context must be an Activity. onPostExecute
 * restarts for every result, because doInBackground returns the exception text instead of null on
 * failure.
 */
package shop.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.obrador.masolo.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

class DeleteCartItemTask extends AsyncTask<String, Void, String> {
    final CartDeleteClickListener listener;
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            String data = URLEncoder.encode("idaccount", "UTF-8") + "=" +
                    URLEncoder.encode(params[0], "UTF-8") + "&" +
                    URLEncoder.encode("productid", "UTF-8") + "=" +
                    URLEncoder.encode(params[1], "UTF-8");


            // The base URL comes from resources through the adapter's context, since the task
            // holds only the listener.
            String baseLink = listener.adapter.context.getResources().getString(R.string.base_url2);

            // The same form pair as the quantity tasks, sent both in the query string and in the
            // body.
            String link = baseLink.concat("?cart=deleteCartItem&" + data);

            URL url = new URL(link);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            OutputStream outputStream = conn.getOutputStream();
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            bufferedWriter.write(data);
            bufferedWriter.flush();
            bufferedWriter.close();
            outputStream.close();

            InputStream inputStream = null;
            // The finally block closes the stream and disconnects even when reading fails; the
            // outer catch then turns the exception into its text.
            try {
                inputStream = conn.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line = "";
                String response = "";
                while ((line = bufferedReader.readLine()) != null) {
                    response += line;
                }

                return response;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                conn.disconnect();
            }

        } catch (Exception e) {
            return e.toString();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // restart the hosting activity so the cart is reloaded
        Intent intent = ((Activity) listener.adapter.context).getIntent();
        ((Activity) listener.adapter.context).finish();
        // The intent is taken before finish, so the new instance starts with the same extras.
        listener.adapter.context.startActivity(intent);
    }

    DeleteCartItemTask(CartDeleteClickListener listener) {
        this.listener = listener;
    }
}
