/*
 * Copies the backup file matching the signed-in phone number over the app's Realm database file.
 * restore() picks the file by the number's digits and tells a missing backup apart from one kept
 * for another number.
 */
package app.store;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import errors.BackupMismatchException;

/**
 * Restores the local database backup kept in MediaFiles.getDatabaseDir() as "<phone digits>.realm"
 * by copying it over the app's database file.
 */
public class BackupRestorer {
    private final Context context;

    public BackupRestorer(Context context) {
        this.context = context;
    }

    public static boolean backupExists() {
        // listFiles returns null when the directory is missing, which counts as no backup.
        File[] files = MediaFiles.getDatabaseDir().listFiles();
        return files != null && files.length > 0;
    }

    public void restore() throws IOException, BackupMismatchException {
        // Keeps digits only: "+1 555-0100" gives "15550100".
        String owner = FirebaseUsers.getPhoneNumber().replaceAll("[^0-9]", "");
        File backup = new File(MediaFiles.getDatabaseDir(), owner + ".realm");
        if (!backup.exists()) {
            // Other files exist but none for this number, so the backup belongs to another number.
            if (backupExists()) throw new BackupMismatchException("No backup for " + owner);
            throw new IOException("No backup found");
        }
        File database = new File(context.getFilesDir(), "default.realm");
        try (InputStream in = new FileInputStream(backup); OutputStream out = new FileOutputStream(database)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        }
    }
}
