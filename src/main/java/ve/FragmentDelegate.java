/*
 * Builds a content page view in code: a ScrollView holding one TextView whose text joins the
 * optional title and content arguments. The text view is kept in a field from onCreateView until
 * onDestroyView clears it.
 */
package ve;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The view of a content page: a scrolling text made of the arguments' "title" and "content"
 * (both optional).
 */
public class FragmentDelegate {
    private TextView textView;

    public View onCreateView(Context context, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, Bundle args) {
        ScrollView scroll = new ScrollView(context);
        textView = new TextView(context);
        // Converts 16dp to pixels, e.g. 32 pixels at density 2.
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad, pad, pad);
        if (args != null) {
            String title = args.getString("title"), content = args.getString("content");
            // A blank line follows the title only when a title is present: title A and content B
            // give A, a blank line, then B, while a missing title gives just B.
            textView.setText((title == null ? "" : title + "\n\n") + (content == null ? "" : content));
        }
        scroll.addView(textView);
        return scroll;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onDestroyView() {
        textView = null;
    }
}
