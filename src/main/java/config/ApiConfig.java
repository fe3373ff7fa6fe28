package config;

/**
 * Field names of the Realm message and chat records (also the keys of the message maps sent to
 * Firebase) and the wallet base URL that callers append "{msisdn}/v1/balance" etc. to.
 */
public class ApiConfig {
    public static final String BASE_URL = "https://api.wallet.example:8543/api/wallet/";
    public static final String baseUrl = BASE_URL;

    public static final String MESSAGE_ID = "messageId";
    public static final String CHAT_ID = "chatId";
    public static final String FROM_ID = "fromId";
    public static final String TYPE = "type";
    public static final String CONTENT = "content";
    public static final String TAG = "tag";
    public static final String TIMESTAMP = "timestamp";
    public static final String MESSAGE_STATE = "messageStat";
    public static final String TRANSFER_STATE = "downloadUploadStat";
    public static final String VOICE_MESSAGE_SEEN = "voiceMessageSeen";
    public static final String LAST_MESSAGE_TIMESTAMP = "lastMessageTimestamp";
    public static final String TIMESTAMP_KEY = "timestamp";
}
