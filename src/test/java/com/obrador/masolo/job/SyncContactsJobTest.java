/*
 * Checks the first-launch contact sync. A content provider defined in the test serves the address
 * book, and a second user is registered by signing in as them and writing their profile. The
 * service launcher and its queued jobs then run as the main signed-in user. Contacts answers three
 * kinds of URI from one table: the contact list, the phones of one contact, and a lookup by phone
 * number. The test expects only the contact whose number belongs to a registered user to come back
 * from DataManager, carrying that user's uid.
 */
package com.obrador.masolo.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.obrador.masolo.model.realms.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.store.ServiceLauncher;
import app.store.UserSession;
import store.CoreFixture;
import store.DataManager;
import testsupport.Screens;

/** First launch: the address book is matched with the app's users, and those on the app appear among the contacts. */
@RunWith(RobolectricTestRunner.class)
public class SyncContactsJobTest {

    /** The device address book: Bob (on the app) and Carl (not on it). */
    public static class Contacts extends ContentProvider {
        /**
         * Each row is id, display name and number in that order, and the indices in query depend
         * on it.
         */
        static final String[][] PEOPLE = {{"1", "Bob", "0810000002"}, {"2", "Carl", "0819999999"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Branches on the URI path; any path not under contacts or data/phones is answered as
            // a phone lookup.
            String path = uri.getPath();
            MatrixCursor cursor;
            if (path.startsWith("/contacts")) {
                cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
                for (String[] p : PEOPLE) cursor.addRow(new Object[]{p[0], p[1]});
            } else if (path.startsWith("/data/phones")) {
                cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                // Phone rows are filtered by the first selection argument, compared with the
                // contact id.
                for (String[] p : PEOPLE) if (p[0].equals(args[0])) cursor.addRow(new Object[]{p[2]});
            } else {
                // The looked-up number is cut down to digits and matched on its tail against the
                // stored number without its first digit. For example, a stored 0812 matches any
                // digits ending in 812, so a number written with a country prefix still finds the
                // contact.
                String digits = uri.getLastPathSegment().replaceAll("\\D", "");
                cursor = new MatrixCursor(projection);
                for (String[] p : PEOPLE) {
                    if (!digits.endsWith(p[2].substring(1))) continue;
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < row.length; i++) {
                        // Each requested column gets the name, the number, or, for any other
                        // column, the contact id.
                        row[i] = projection[i].equals(ContactsContract.PhoneLookup.DISPLAY_NAME) ? p[1]
                                : projection[i].equals(ContactsContract.PhoneLookup.NUMBER) ? p[2] : p[0];
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        /**
         * Only query serves data; the other operations do nothing and return empty values.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void contactsOnTheAppAppear() throws Exception {
        CoreFixture.signedIn();
        // Registered under the contacts authority so that the app's resolver queries reach this
        // class.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Bob signed up on his phone and saved his profile.
        Screens.signIn(CoreFixture.PEER_PHONE);
        String bobUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> bob = new HashMap<>();
        bob.put("phone", CoreFixture.PEER_PHONE);
        bob.put("status", "Hey");
        FirebaseDatabase.getInstance().getReference("users").child(bobUid).setValue(bob);
        // Switches back so the launcher and the sync run as the main user.
        Screens.signIn(CoreFixture.MY_PHONE);

        ServiceLauncher.start(ApplicationProvider.getApplicationContext());
        // runJobs executes the work the launcher scheduled; the registered-contacts assertion
        // below depends on it.
        CoreFixture.runJobs();

        List<User> contacts = DataManager.getInstance().getRegisteredContacts();
        // Of the two address-book entries, only one belongs to a user on the app.
        assertEquals(1, contacts.size());
        assertEquals("Bob", contacts.get(0).getUserName());
        assertEquals(bobUid, contacts.get(0).getUid());
        assertTrue(UserSession.isServiceLaunched());
    }
}
