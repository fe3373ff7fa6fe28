// Stand-in for Firebase Storage's com.google.firebase.storage.FileDownloadTask: copies an object of the
// in-process bucket to a local file. Written from this app's callers.
package com.google.firebase.storage;

import java.io.File;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {
    private final StorageReference ref;
    private final File destination;

    FileDownloadTask(StorageReference ref, File destination) {
        this.ref = ref;
        this.destination = destination;
        start();
    }

    @Override
    TaskSnapshot transfer() throws Exception {
        copy(ref.file(), destination);
        return snapshot(destination.length(), destination.length());
    }

    @Override
    TaskSnapshot snapshot(long bytes, long total) {
        return new TaskSnapshot(bytes, total);
    }

    public class TaskSnapshot {
        private final long bytes, total;

        TaskSnapshot(long bytes, long total) {
            this.bytes = bytes;
            this.total = total;
        }

        public long getBytesTransferred() { return bytes; }

        public long getTotalByteCount() { return total; }
    }
}
