package app.store;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.obrador.masolo.R;
import com.obrador.masolo.model.realms.Place2;

import java.io.File;

/**
 * Intents for sharing, calling, maps, mail and links.
 */
public class ShareIntents {

    public static Intent createShareIntent(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return Intent.createChooser(intent, null);
    }

    public static Intent createShareLinkIntent(String link) {
        return createShareIntent(link);
    }

    /** Invites a friend with the app's name and its store link. */
    public static Intent getInviteIntent(Context context) {
        return createShareIntent(context.getString(R.string.app_name) + " " + context.getString(R.string.update_app_link));
    }

    public static Intent createInviteIntent(Context context) {
        return getInviteIntent(context);
    }

    public static Intent dialIntent(String phone) {
        return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
    }

    public static Intent callIntent(String phone) {
        return dialIntent(phone);
    }

    public static Intent mapIntent(Place2 place) {
        String coordinates = place.getLatitude() + "," + place.getLongitude();
        return new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + coordinates + "?q=" + coordinates));
    }

    /** Sends the file to another app. */
    public static Intent fileIntent(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType(path));
        intent.putExtra(Intent.EXTRA_STREAM, fileUri(context, path));
        return intent;
    }

    /** Opens the file in an app that can view it. */
    public static Intent openFileIntent(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri(context, path), mimeType(path));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /** A file:// link may not leave the app, so the file goes out through the manifest's FileProvider. */
    private static Uri fileUri(Context context, String path) {
        return FileProvider.getUriForFile(context, "com.obrador.masolo.files", new File(path));
    }

    private static String mimeType(String path) {
        String type = MimeUtils.mimeTypeFromUrl(path);
        return type == null ? "*/*" : type;
    }

    /** Mail to the support address from the config parameters. */
    public static Intent getEmailIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + UserSession.getParameter("contactdmailsupport")));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        return intent;
    }

    public static Intent getUrlIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    public static Intent getTwitterIntent() {
        return getUrlIntent("https://twitter.com/");
    }
}
