/*
 * Keeps the signed-in user's session and the server's config parameters in two private
 * SharedPreferences files, behind static getters and setters. Every accessor goes through
 * session() or params(), which set up both files from the application context on first use, so
 * calls made before init still work. Most names are aliases: several setters and getters share one
 * key, so a value written through one alias is seen by every other alias of that key. Writes use
 * apply, which updates the in-memory values at once and saves to disk in the background.
 */
package app.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.i18n.phonenumbers.NumberParseException;
import com.obrador.masolo.model.realms.User;
import com.obrador.masolo.utils.MyApp;

import app.action.AppUtils;

/**
 * The signed-in user's session, settings and the server's config parameters, kept in two
 * SharedPreferences files. init(Context) is called from MyApp.onCreate.
 * Config parameters (as SplashActivity stores them from /v1/1/config) and the wallet values that
 * screens store by name share one file; every get/put alias reads or writes it by key.
 * Getters of strings return "" when nothing is stored, never null.
 */
public class UserSession {
    /**
     * Holds everything written through write and setFlag, plus the presence int.
     */
    private static final String SESSION_FILE = "user_session";
    /**
     * Holds everything written through put and its aliases; getPreference and its aliases read it.
     */
    private static final String PARAMS_FILE = "config_parameters";

    // session keys
    private static final String INTRO_STARTED = "introStarted";
    /**
     * A single registration flag, written by both setPinCreated and setSubmitted.
     */
    private static final String REGISTERED = "registered";
    /**
     * Stored under the key userInfoSaved; setUserInfoSaved, setInitialized and setLoggedIn all
     * write it.
     */
    private static final String SETUP_DONE = "userInfoSaved";
    private static final String PIN = "pin";
    private static final String PHONE = "phoneNumber";
    /**
     * The digits-only form of the number. setPhoneClean and setPhoneDigits write it, and no getter
     * here reads it.
     */
    private static final String PHONE_DIGITS = "phoneDigits";
    /**
     * Written by setFormattedPhoneNumber only; no getter here reads it.
     */
    private static final String FORMATTED_PHONE = "formattedPhoneNumber";
    private static final String USER_ID = "userId";
    private static final String FIRST_NAME = "firstName";
    /**
     * The key behind every user-name setter and getter, and the name that getCurrentUser uses.
     */
    private static final String LAST_NAME = "lastName";
    /**
     * Kept apart from LAST_NAME; no other accessor reads it.
     */
    private static final String DISPLAY_NAME = "displayName";
    private static final String EMAIL = "email";
    private static final String NATIONALITY = "nationality";
    private static final String COUNTRY_CODE = "countryCode";
    private static final String COUNTRY_SELECTED = "countrySelected";
    /**
     * Stored under countryToSendToMoney, separate from COUNTRY_CODE, which holds the user's own
     * region.
     */
    private static final String SEND_TO_COUNTRY = "countryToSendToMoney";
    /**
     * The identity getters return the string stored here, while ID_CHECKED is compared to "yes".
     */
    private static final String ID_UPLOADED = "idUploaded";
    private static final String ID_TYPE_UPLOADED = "idTypeUploaded";
    private static final String ID_CHECKED = "idChecked";
    /**
     * No getter of its own; only getCurrentUser reads it.
     */
    private static final String STATUS = "status";
    private static final String PHOTO_PATH = "userPhotoPath";
    private static final String THUMB = "thumbImg";
    private static final String WALLPAPER_PATH = "wallpaperPath";
    /**
     * Stored as an int, not a string, so read and write do not reach it.
     */
    private static final String PRESENCE = "presence";
    /**
     * When empty, getDefaultAccount falls back to PHONE.
     */
    private static final String DEFAULT_ACCOUNT = "defaultAccount";
    /**
     * Kept in the session file, not the parameter file.
     */
    private static final String STRIPE_CUSTOMER_ID = "stripeCustomerId";
    // parameter-store key the code id is kept under (also written by put("codeidd", ...))
    private static final String CODE_ID = "codeidd";

    /**
     * Both handles are set together by init; session() and params() call init while theirs is
     * still null.
     */
    private static SharedPreferences session;
    private static SharedPreferences params;

    /**
     * Safe to call more than once; each call replaces both handles.
     */
    public static void init(Context context) {
        session = context.getSharedPreferences(SESSION_FILE, Context.MODE_PRIVATE);
        params = context.getSharedPreferences(PARAMS_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Any accessor used before init sets up both files here from MyApp's context.
     */
    private static SharedPreferences session() {
        if (session == null) init(MyApp.getAppContext());
        return session;
    }

    private static SharedPreferences params() {
        if (params == null) init(MyApp.getAppContext());
        return params;
    }

    /**
     * A missing key reads as "", so callers should test isEmpty rather than null. putString with a
     * null value removes the key, so it also reads back as "".
     */
    private static String read(String key) {
        return session().getString(key, "");
    }

    private static void write(String key, String value) {
        session().edit().putString(key, value).apply();
    }

    /**
     * A missing flag reads as false, so every routing flag starts unset on a fresh install.
     */
    private static boolean flag(String key) {
        return session().getBoolean(key, false);
    }

    private static void setFlag(String key, boolean value) {
        session().edit().putBoolean(key, value).apply();
    }

    /**
     * Only the exact lowercase string yes counts; "" or "Yes" give false.
     */
    private static boolean isYes(String key) {
        return "yes".equals(read(key));
    }

    // ---- config parameters and stored wallet values ----

    public static String getPreference(String name) {
        // Reads the parameter file; an unknown name gives "".
        return params().getString(name, "");
    }

    /**
     * The value is saved under the raw name, so a wallet value and a config parameter with the
     * same name overwrite each other.
     */
    public static void put(String name, String value) {
        params().edit().putString(name, value).apply();
    }

    /**
     * Every get alias below reads the same file under the same name, with no prefix or default of
     * its own.
     */
    public static String get(String name) { return getPreference(name); }
    public static String getValue(String name) { return getPreference(name); }
    public static String getSetting(String name) { return getPreference(name); }
    public static String getParam(String name) { return getPreference(name); }
    public static String getParameter(String name) { return getPreference(name); }
    public static String getConfigValue(String name) { return getPreference(name); }
    public static String getProperty(String name) { return getPreference(name); }
    public static String getString(String name) { return getPreference(name); }
    public static String getPref(String name) { return getPreference(name); }
    public static String getParametersDefaut(String name) { return getPreference(name); }
    public static String getRemoteText(String name) { return getPreference(name); }
    public static String getConfig(String name) { return getPreference(name); }
    public static String getAllowedCountries(String name) { return getPreference(name); }
    /** The account info stored under the recipient's number. */
    public static String getRecipientAccountInfo(String msisdn) { return getPreference(msisdn); }

    /**
     * Every save, set and put alias below writes the parameter file through put.
     */
    public static void save(String name, String value) { put(name, value); }
    public static void saveValue(String name, String value) { put(name, value); }
    public static void setValue(String name, String value) { put(name, value); }
    public static void setParam(String name, String value) { put(name, value); }
    public static void putParam(String name, String value) { put(name, value); }
    public static void saveSetting(String name, String value) { put(name, value); }
    public static void setParameter(String name, String value) { put(name, value); }
    public static void saveParameter(String name, String value) { put(name, value); }
    public static void putValue(String name, String value) { put(name, value); }
    public static void setProperty(String name, String value) { put(name, value); }
    public static void putString(String name, String value) { put(name, value); }

    /**
     * The key is translimit followed by the currency as given, so USD gives translimitUSD. There
     * is no matching getter; read it back with getPreference("translimitUSD").
     */
    public static void setTransLimit(String currency, String value) { put("translimit" + currency, value); }

    /**
     * Both token getters read the same key, uptokensys.
     */
    public static String getUpToken() { return getPreference("uptokensys"); }
    public static String getUpTokenSys() { return getPreference("uptokensys"); }
    public static String getBudget() { return getPreference("budget"); }

    /** Re-reads both files (after another component wrote them). */
    public static void load() {
        // Calls init again with the application context.
        init(MyApp.getAppContext());
    }

    public static void reload() {
        load();
    }

    /** Writes any pending change to disk now. */
    public static void sync() {
        // Commits an empty editor for each file. commit runs on the calling thread and blocks
        // until its save finishes, unlike apply.
        session().edit().commit();
        params().edit().commit();
    }

    // ---- routing flags ----

    public static void setIntroStarted(boolean started) { setFlag(INTRO_STARTED, started); }
    /**
     * hasIntroStarted, isOnboardingDone and isOnboarded all read the one introStarted flag, so
     * onboarding counts as done as soon as setIntroStarted(true) is called.
     */
    public static boolean hasIntroStarted() { return flag(INTRO_STARTED); }
    public static boolean isOnboardingDone() { return flag(INTRO_STARTED); }
    public static boolean isOnboarded() { return flag(INTRO_STARTED); }

    /** Registration ends when the PIN is created (or, on the older screen, the form is submitted). */
    public static void setPinCreated(boolean created) { setFlag(REGISTERED, created); }
    /**
     * Writes the same flag as setPinCreated.
     */
    public static void setSubmitted(boolean submitted) { setFlag(REGISTERED, submitted); }
    public static boolean isRegistered() { return flag(REGISTERED); }

    /** Setup is done once the signed-in user's data has been saved. */
    public static void setUserInfoSaved(boolean saved) { setFlag(SETUP_DONE, saved); }
    /**
     * All three setters write userInfoSaved, and all three getters below read it.
     */
    public static void setInitialized(boolean saved) { setFlag(SETUP_DONE, saved); }
    public static void setLoggedIn(boolean saved) { setFlag(SETUP_DONE, saved); }
    public static boolean isUserSetupDone() { return flag(SETUP_DONE); }
    public static boolean isSetupDone() { return flag(SETUP_DONE); }
    public static boolean isSetupComplete() { return flag(SETUP_DONE); }

    public static void setPin(String pin) { write(PIN, pin); }
    public static String getPin() { return read(PIN); }

    /**
     * Stored in the parameter file under codeidd, not in the session file, so put("codeidd", ...)
     * and getPreference("codeidd") reach the same value.
     */
    public static void setCodeId(String codeId) { put(CODE_ID, codeId); }
    public static String getCodeId() { return getPreference(CODE_ID); }

    public static void setCountrySelected(boolean selected) { setFlag(COUNTRY_SELECTED, selected); }
    public static boolean isCountrySelected() { return flag(COUNTRY_SELECTED); }
    /**
     * isCountryAllowed reads the same countrySelected flag as isCountrySelected.
     */
    public static boolean isCountryAllowed() { return flag(COUNTRY_SELECTED); }

    /**
     * The flags below use their literal names as keys. Several have only a setter or only a getter
     * here. For example, isCallingServiceStarted and isCompactInput have no setter, so they read
     * false until some other code writes those keys.
     */
    public static void setAppVersionSaved(boolean saved) { setFlag("appVersionSaved", saved); }
    public static boolean isAppVersionSaved() { return flag("appVersionSaved"); }
    public static void setAccountSaved(boolean saved) { setFlag("accountSaved", saved); }
    public static boolean isAccountSaved() { return flag("accountSaved"); }
    public static void setGroupsFetched(boolean fetched) { setFlag("groupsFetched", fetched); }
    public static void setContactsSynced(boolean synced) { setFlag("contactsSynced", synced); }
    public static boolean isTokenSaved() { return flag("tokenSaved"); }
    public static void setTokenSaved(boolean saved) { setFlag("tokenSaved", saved); }
    public static boolean isServiceLaunched() { return flag("serviceLaunched"); }
    public static void setServiceLaunched(boolean launched) { setFlag("serviceLaunched", launched); }
    public static boolean isCallingServiceStarted() { return flag("callingServiceStarted"); }
    public static boolean isCompactInput() { return flag("compactInput"); }
    public static void setPaid(boolean paid) { setFlag("paid", paid); }

    // ---- identity (KYC): the three values every screen sets together ----

    public static void setIdUploaded(String value) { write(ID_UPLOADED, value); }
    /**
     * Written under idTypeUploaded; no getter here reads it.
     */
    public static void setIdTypeUpload(String value) { write(ID_TYPE_UPLOADED, value); }
    public static void setIdChecked(String value) { write(ID_CHECKED, value); }

    /**
     * All three status getters read idUploaded and return whatever setIdUploaded stored last, or
     * "".
     */
    public static String getIdentityStatus() { return read(ID_UPLOADED); }
    public static String getKycStatus() { return read(ID_UPLOADED); }
    public static String getVerificationStatus() { return read(ID_UPLOADED); }
    /**
     * True only when idChecked holds exactly yes.
     */
    public static boolean isProfileComplete() { return isYes(ID_CHECKED); }

    // ---- the user's number ----

    public static void setPhoneNumber(String phone) { write(PHONE, phone); }
    /**
     * All of these setters write phoneNumber; the digits and formatted forms go to their own keys.
     */
    public static void setPhone(String phone) { write(PHONE, phone); }
    public static void setUserPhone(String phone) { write(PHONE, phone); }
    public static void setPhoneClean(String digits) { write(PHONE_DIGITS, digits); }
    public static void setPhoneDigits(String digits) { write(PHONE_DIGITS, digits); }
    public static void setFormattedPhoneNumber(String phone) { write(FORMATTED_PHONE, phone); }

    /**
     * Every getter from here to getUserPrefix returns the stored phoneNumber string unchanged.
     */
    public static String getPhoneNumber() { return read(PHONE); }
    public static String getMsisdn() { return read(PHONE); }
    public static String getPhone() { return read(PHONE); }
    public static String getUserPhone() { return read(PHONE); }
    public static String getUserMsisdn() { return read(PHONE); }
    public static String loggedAccount() { return read(PHONE); }
    public static String currentMsisdn() { return read(PHONE); }
    public static String phoneNumber() { return read(PHONE); }
    public static String getPaymentAccount() { return read(PHONE); }
    public static String getAccountNumber() { return read(PHONE); }
    public static String getSenderPhone() { return read(PHONE); }
    public static String getAccountId() { return read(PHONE); }
    public static String getCompte() { return read(PHONE); }
    public static String getUserPrefix() { return read(PHONE); }

    /** Makes the given number the default account shown on the accounts screen. */
    public static void handlePhoneAction(String phone) { write(DEFAULT_ACCOUNT, phone); }

    /**
     * Falls back to the user's own number. With nothing stored under defaultAccount, it returns
     * phoneNumber; after handlePhoneAction(x), it returns x.
     */
    public static String getDefaultAccount() {
        String account = read(DEFAULT_ACCOUNT);
        return account.isEmpty() ? read(PHONE) : account;
    }

    // ---- ids and names ----

    public static void setUserId(String id) { write(USER_ID, id); }
    /**
     * setUid and setUserId both write userId. getCurrentUser does not use this key; it takes its
     * uid from FirebaseUsers.
     */
    public static void setUid(String id) { write(USER_ID, id); }
    public static String getUserId() { return read(USER_ID); }
    public static String getCurrentUserId() { return read(USER_ID); }

    public static void setFirstName(String name) { write(FIRST_NAME, name); }
    public static String getFirstName() { return read(FIRST_NAME); }
    public static String getMyUserPrenom() { return read(FIRST_NAME); }

    /**
     * setUserName, saveUserName and setName all write lastName, so getUserName returns the
     * last-name field.
     */
    public static void setLastName(String name) { write(LAST_NAME, name); }
    public static void setUserName(String name) { write(LAST_NAME, name); }
    public static void saveUserName(String name) { write(LAST_NAME, name); }
    public static void setName(String name) { write(LAST_NAME, name); }
    public static String getLastName() { return read(LAST_NAME); }
    public static String getUserName() { return read(LAST_NAME); }
    public static String getName() { return read(LAST_NAME); }
    public static String name() { return read(LAST_NAME); }
    public static String getAccountName() { return read(LAST_NAME); }

    /**
     * Kept apart from lastName; getCurrentUser does not use it.
     */
    public static void saveDisplayName(String name) { write(DISPLAY_NAME, name); }
    public static String getDisplayName() { return read(DISPLAY_NAME); }

    public static void setEmail(String email) { write(EMAIL, email); }
    public static String getEmail() { return read(EMAIL); }
    public static String getUserEmail() { return read(EMAIL); }
    public static String getUseremail() { return read(EMAIL); }

    public static void setNationality(String nationality) { write(NATIONALITY, nationality); }
    public static String getNationality() { return read(NATIONALITY); }

    /**
     * These values are write-only here; no getter in this class reads them.
     */
    public static void setAddress(String address) { write("address", address); }
    public static void setAddressId(String addressId) { write("addressId", addressId); }
    public static void setBirthDate(String birthDate) { write("birthDate", birthDate); }
    public static void setReferralCode(String code) { write("referralCode", code); }
    public static void setMessage(String message) { write("message", message); }
    public static void setLastInfo(String info) { write("lastInfo", info); }
    public static void setPaymentProcessing(String value) { write("paymentProcessing", value); }

    public static void setStripeCustomerId(String id) { write(STRIPE_CUSTOMER_ID, id); }
    public static String getStripeCustomerId() { return read(STRIPE_CUSTOMER_ID); }

    /**
     * Read from Build on each call, never stored.
     */
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    // ---- country: the user's ISO region code, e.g. "CD"; and the country the user sends money to,
    // chosen on the country screen (CD by default outside allowedBuckZyCountryA) ----

    /** A number with its "+" prefix is turned into its region code first. */
    public static void setCountryCode(String codeOrPhone) { write(COUNTRY_CODE, regionOf(codeOrPhone)); }
    /**
     * setCountry and setDefaultCountry write the send-to country directly. setCountryIso and
     * setAccountIso pass through regionOf into the user's own country code.
     */
    public static void setCountry(String code) { write(SEND_TO_COUNTRY, code); }
    public static void setDefaultCountry(String code) { write(SEND_TO_COUNTRY, code); }
    public static void setCountryIso(String code) { setCountryCode(code); }
    public static void setAccountIso(String code) { setCountryCode(code); }

    /**
     * The getters read one of two keys: getCountry, getCountryToSendToMoney and
     * getSecondaryCountryCode read the send-to country, and the rest read the user's region.
     */
    public static String getCountryCode() { return read(COUNTRY_CODE); }
    public static String getCountry() { return read(SEND_TO_COUNTRY); }
    public static String getCountryIso() { return read(COUNTRY_CODE); }
    public static String getCountryLocation() { return read(COUNTRY_CODE); }
    public static String getCountryToSendToMoney() { return read(SEND_TO_COUNTRY); }
    public static String getRegion() { return read(COUNTRY_CODE); }
    public static String getRegionCode() { return read(COUNTRY_CODE); }
    public static String getSecondaryCountryCode() { return read(SEND_TO_COUNTRY); }
    public static String getSelectedCountry() { return read(COUNTRY_CODE); }

    /**
     * Only values that start with + are parsed as phone numbers, and a full international number
     * becomes its region code. "CD" or a number without + is stored unchanged. If parsing fails or
     * finds no region, the raw value is kept.
     */
    private static String regionOf(String value) {
        if (value == null) return "";
        if (value.startsWith("+")) {
            try {
                String region = AppUtils.regionCodeForPhone(value);
                if (region != null) return region;
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    // ---- messenger profile ----

    public static void setStatus(String status) { write(STATUS, status); }

    public static void setUserPhotoPath(String path) { write(PHOTO_PATH, path); }
    public static void setProfilePhotoPath(String path) { write(PHOTO_PATH, path); }
    public static String getCurrentUserPhoto() { return read(PHOTO_PATH); }

    public static void setThumbImage(String thumb) { write(THUMB, thumb); }
    public static void setThumbImg(String thumb) { write(THUMB, thumb); }
    public static String getProfileThumb() { return read(THUMB); }

    public static String getWallpaperPath() { return read(WALLPAPER_PATH); }

    /** PresenceState.ONLINE or PresenceState.LAST_SEEN, as last written to the server. */
    public static void setPresence(int state) { session().edit().putInt(PRESENCE, state).apply(); }
    /**
     * Returns -1 when no presence has been written yet.
     */
    public static int getConnectionState() { return session().getInt(PRESENCE, -1); }

    /** The signed-in user built from the stored profile. */
    public static User getCurrentUser() {
        // Builds a fresh User from the stored fields on every call; changes made to it are not
        // saved back.
        User user = new User();
        // The uid comes from FirebaseUsers.currentUid(), not from the stored userId.
        user.setUid(FirebaseUsers.currentUid());
        // The user name here is the stored lastName.
        user.setUserName(read(LAST_NAME));
        user.setPhone(read(PHONE));
        user.setStatus(read(STATUS));
        user.setThumbImg(read(THUMB));
        user.setUserLocalPhoto(read(PHOTO_PATH));
        return user;
    }
}
