package progress;

import model.ProgressEntry;

/**
 * The last progress reported for an upload or download, kept per message by DownloadManager so
 * that a chat opened later can show it.
 */
public class TransferProgress implements ProgressEntry {
    private final int progress;
    private final String chatId;
    private final String messageId;

    public TransferProgress(int progress, String chatId, String messageId) {
        this.progress = progress;
        this.chatId = chatId;
        this.messageId = messageId;
    }

    @Override
    public String getId() {
        return messageId;
    }

    @Override
    public int getProgress() {
        return progress;
    }
}
