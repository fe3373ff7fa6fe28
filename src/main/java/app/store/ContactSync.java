/*
 * Reads phone numbers from the device address book, from vCard files and from the contact picker,
 * and either turns them into PendingItem lists of Token numbers or matches them against app users.
 * syncContacts drives the main path: loadDeviceContacts collects contacts, normalizePhone turns
 * each number into compact international form, and FirebaseUsers.loadUserByPhone looks it up. Each
 * user found is saved to or merged into DataManager, with a display name from lookupDisplayName
 * and an in-contacts flag from hasContactForNumber. The file-import helpers are pure conversions
 * with no shared state, and every method here is static.
 */
package app.store;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.obrador.masolo.model.realms.Token;
import com.obrador.masolo.model.realms.User;

import ezvcard.VCard;
import ezvcard.property.Telephone;

import contacts.ContactEntry;
import model.PendingItem;
import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;
import io.realm.RealmList;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.ArrayList;
import java.util.List;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.wafflecopter.multicontactpicker.ContactResult;
import com.wafflecopter.multicontactpicker.RxContacts.PhoneNumber;
import ezvcard.Ezvcard;
import store.DataManager;

/**
 * Syncs the device address book with the app's users and converts contact data between formats.
 */
public class ContactSync {

    /**
     * Passed to syncContacts. It may be null, in which case completion is not reported.
     */
    public interface SyncCallback {
        void onDone();
    }

    /**
     * Does the device address book hold a contact for this phone number?
     */
    public static boolean hasContactForNumber(Context context, String number) {
        if (number == null) return false;
        Uri lookupUri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] projection = {
                ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.NUMBER,
                ContactsContract.PhoneLookup.DISPLAY_NAME};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(lookupUri, projection, null, null, null);
            // True only when PhoneLookup returns at least one row. A null cursor or any query
            // exception gives false, and the finally block closes the cursor on every path,
            // including the returns.
            return cursor != null && cursor.moveToFirst();
        } catch (Exception exception) {
            return false;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /** Formats a number in international format and strips spaces, dashes and parentheses. */
    private static String normalizePhone(Context context, String countryIso, String rawPhone) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        // This starts as the raw input so that a NumberParseException still yields a usable, stripped
        // value.
        String e164 = rawPhone;
        try {
            // INTERNATIONAL output keeps spaces and dashes, which the replaceAll chain below
            // removes. For example, a result of +1 555-010-0000 ends up as +15550100000.
            e164 = util.format(util.parse(rawPhone, countryIso), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        // e164 is null only when rawPhone was null and no formatted value replaced it.
        // syncContacts skips a null result.
        if (e164 == null) return null;
        return e164.replaceAll(" ", "")
                .replaceAll("-", "")
                .replaceAll("\\(", "")
                .replaceAll("\\)", "");
    }

    // ------------------------------------------------------------------ file-import helpers

    /** Reads all vCard entries from a content URI. */
    public static List<VCard> readVCards(Context context, Uri vcfFileUri) {
        ContentResolver cr = context.getContentResolver();
        InputStream stream = null;
        try {
            // When the URI cannot be opened, stream stays null and the read loop below is skipped.
            stream = cr.openInputStream(vcfFileUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // Characters are read one at a time through a UTF-8 reader. If opening or reading fails,
        // whatever text was collected so far, possibly none, is still handed to the parser.
        StringBuffer buf = new StringBuffer("");
        try {
            if (stream != null) {
                InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
                int n;
                while ((n = reader.read()) != -1) {
                    buf.append((char) n);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The stream is already closed at this point, so only the in-memory text is parsed.
        return Ezvcard.parse(new String(buf)).all();
    }

    /** Converts a vCard list into a PendingItem list. */
    public static List<PendingItem> vCardsToContacts(List<VCard> vCards) {
        List<PendingItem> result = new ArrayList<>();
        for (VCard vCard : vCards) {
            // Each vCard yields one item named by its formatted name. Every telephone becomes a
            // Token, and repeated numbers are kept, unlike in toContactEntries.
            String displayName = vCard.getFormattedName().getValue();
            List<Telephone> phones = vCard.getTelephoneNumbers();
            RealmList<Token> phoneTokens = new RealmList<>();
            for (Telephone p : phones) {
                phoneTokens.add(new Token(p.getText()));
            }
            result.add(new PendingItem(displayName, phoneTokens));
        }
        return result;
    }

    /** Converts a ContactResult list into a PendingItem list, skipping duplicate numbers. */
    public static List<PendingItem> toContactEntries(List<ContactResult> contactRecords) {
        List<PendingItem> result = new ArrayList<>();
        for (ContactResult contactRecord : contactRecords) {
            RealmList<Token> phones = new RealmList<>();
            for (PhoneNumber phoneRecord : contactRecord.getPhoneNumbers()) {
                // Duplicate detection goes through RealmList.contains and therefore through
                // Token's equality. A contact that lists the same number twice ends up with one
                // token.
                if (!phones.contains(new Token(phoneRecord.getNumber()))) {
                    phones.add(new Token(phoneRecord.getNumber()));
                }
            }
            result.add(new PendingItem(contactRecord.getDisplayName(), phones));
        }
        return result;
    }

    /** Keeps only items/tokens marked selected by the picker. */
    public static List<PendingItem> filterSelectedContacts(List<? extends ExpandableGroup> pendingContacts) {
        List<PendingItem> selected = new ArrayList<>();
        for (int i = 0; i < pendingContacts.size(); i++) {
            // Each group must be a CheckedExpandableGroup whose items are Tokens; otherwise these
            // casts throw ClassCastException.
            CheckedExpandableGroup pendingContact = (CheckedExpandableGroup) pendingContacts.get(i);
            String displayName = pendingContact.getTitle();
            RealmList<Token> phones = new RealmList<>();
            for (int j = 0; j < pendingContact.getItems().size(); j++) {
                Token token = (Token) pendingContact.getItems().get(j);
                // selectedChildren is indexed in step with getItems(). For a group of three
                // numbers flagged true, false, true, the first and third tokens are kept.
                if (pendingContact.selectedChildren[j] && !phones.contains(token)) {
                    phones.add(token);
                }
            }
            // A group with no selected numbers is left out entirely rather than added with an
            // empty list.
            if (!phones.isEmpty()) {
                selected.add(new PendingItem(displayName, phones));
            }
        }
        return selected;
    }

    // ------------------------------------------------------------------ Android-backed helpers

    /** Load every contact + phone number from the device's address book. */
    public static List<ContactEntry> loadDeviceContacts(Context context) {
        List<ContactEntry> contacts = new ArrayList<>();
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        String[] projection = new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME};
        // Only contacts in visible groups are read, ordered by display name with localized
        // collation.
        String selection = ContactsContract.Contacts.IN_VISIBLE_GROUP + " = '1'";
        String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

        Cursor people = null;
        Cursor phoneCursor = null;
        try {
            people = context.getContentResolver().query(uri, projection, selection, null, sortOrder);
            while (people.moveToNext()) {
                String contactName = people.getString(people.getColumnIndex(
                        ContactsContract.Contacts.DISPLAY_NAME));
                String id = people.getString(people.getColumnIndex(ContactsContract.Contacts._ID));

                ContactEntry contactEntry = new ContactEntry();
                contactEntry.setId(Integer.parseInt(id));
                contactEntry.setName(contactName);

                // A second query per contact fetches its phone rows by CONTACT_ID, so the number
                // of queries grows with the number of contacts.
                phoneCursor = context.getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                        new String[]{id}, null);
                phoneCursor.moveToFirst();

                List<String> phones = new ArrayList<>();
                while (!phoneCursor.isAfterLast()) {
                    String phone = phoneCursor.getString(phoneCursor.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Duplicates are removed by exact string match only, so 555 0100 and 5550100
                    // both stay in the list.
                    if (!phones.contains(phone)) phones.add(phone);
                    phoneCursor.moveToNext();
                }
                phoneCursor.close();
                // Cleared after closing so that the finally block does not close the same cursor a
                // second time.
                phoneCursor = null;

                contactEntry.setPhones(phones);
                contacts.add(contactEntry);
            }
        } catch (Exception e) {
            // Any exception ends the scan early, and the contacts gathered up to that point are
            // still returned.
            e.printStackTrace();
        } finally {
            if (people != null) people.close();
            if (phoneCursor != null) phoneCursor.close();
        }
        return contacts;
    }

    /**
     * Look up a contact display name by raw phone number using PhoneLookup. Returns the raw
     * number if no contact matches.
     */
    public static String lookupDisplayName(Context context, String number) {
        String contactName = number;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri personUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            Cursor cursor = contentResolver.query(
                    personUri,
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME},
                    null,
                    null,
                    null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Only the first matching row is used. Column 0 is DISPLAY_NAME, the only
                    // column in the projection.
                    contactName = cursor.getString(0);
                }
                cursor.close();
            }
        } catch (Exception e) {
            // Fall back to raw number on any lookup failure.
        }
        return contactName;
    }

    /**
     * Walk the device address book and resolve each number against the app's users, then
     * insert/update the matching {@link User} rows. {@code callback.onDone()} fires once, when every
     * lookup has either matched or returned not-found.
     */
    public static void syncContacts(final Context context, final SyncCallback callback) {
        // Used as the default region when parsing numbers that have no international prefix.
        final String countryIso = UserSession.getCountryCode();
        List<ContactEntry> contacts = loadDeviceContacts(context);

        // With no contacts the callback fires at once and no lookups start.
        if (contacts.isEmpty()) {
            if (callback != null) callback.onDone();
            return;
        }

        // count of lookups still pending, plus one held until every lookup has been started
        final AtomicInteger pending = new AtomicInteger(1);

        for (ContactEntry c : contacts) {
            for (String rawNumber : c.getPhones()) {
                final String e164Number = normalizePhone(context, countryIso, rawNumber);
                // Null results and the user's own number are skipped and never added to the count.
                if (e164Number == null || e164Number.equals(FirebaseUsers.getPhoneNumber()))
                    continue;

                // The count is raised before the lookup starts, so a callback that answers
                // synchronously cannot bring it to zero early.
                pending.incrementAndGet();
                FirebaseUsers.loadUserByPhone(e164Number, new FirebaseUsers.UserCallback() {
                    @Override
                    public void onFound(User user) {
                        // A user already stored locally is updated in place through
                        // copyUserFields. Otherwise the fetched user gets the name and flag and is
                        // saved as a new record.
                        User existing = DataManager.getInstance().findUserByUid(user.getUid());
                        String name = lookupDisplayName(context, e164Number);
                        boolean storedInContacts = hasContactForNumber(context, e164Number);
                        if (existing == null) {
                            user.setUserName(name);
                            user.setStoredInContacts(storedInContacts);
                            DataManager.getInstance().saveRecord(user);
                        } else {
                            DataManager.getInstance().copyUserFields(user, existing, name, storedInContacts);
                        }
                        if (pending.decrementAndGet() == 0 && callback != null) callback.onDone();
                    }

                    @Override
                    public void onNotFound() {
                        if (pending.decrementAndGet() == 0 && callback != null) callback.onDone();
                    }
                });
            }
        }
        // Releases the initial hold. With two numbers the count goes 1, 2, 3, each answer
        // subtracts one, and whichever of the last answer or this line brings it to 0 calls
        // onDone. When no number is counted, this line alone takes it from 1 to 0.
        if (pending.decrementAndGet() == 0 && callback != null) callback.onDone();
    }
}
