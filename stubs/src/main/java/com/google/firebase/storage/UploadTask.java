// Stand-in for Firebase Storage's com.google.firebase.storage.UploadTask: copies a local file into the
// in-process bucket. Written from this app's callers.
package com.google.firebase.storage;

import java.io.File;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    private final StorageReference ref;
    private final File source;

    UploadTask(StorageReference ref, File source) {
        this.ref = ref;
        this.source = source;
        start();
    }

    @Override
    TaskSnapshot transfer() throws Exception {
        copy(source, ref.file());
        return snapshot(source.length(), source.length());
    }

    @Override
    TaskSnapshot snapshot(long bytes, long total) {
        return new TaskSnapshot(ref, bytes, total);
    }

    public class TaskSnapshot {
        private final StorageReference storage;
        private final long bytes, total;

        TaskSnapshot(StorageReference storage, long bytes, long total) {
            this.storage = storage;
            this.bytes = bytes;
            this.total = total;
        }

        public long getBytesTransferred() { return bytes; }

        public long getTotalByteCount() { return total; }

        /** The reference the file was uploaded to. */
        public StorageReference getStorage() { return storage; }
    }
}
