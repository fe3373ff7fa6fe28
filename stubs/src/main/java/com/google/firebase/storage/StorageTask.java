// Stand-in for Firebase Storage's com.google.firebase.storage.StorageTask: a gms Task (backed by a
// TaskCompletionSource) whose transfer runs on the Android main looper, chunk by chunk, with progress
// events and cancel(). Written from this app's callers.
package com.google.firebase.storage;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Unlike Firebase Storage, which moves the bytes on its own background threads, this stub posts
 * the whole transfer to the main looper and runs it there in one pass. The UI thread is therefore
 * blocked until the copy ends, and every progress event fires during that single run.
 */
public abstract class StorageTask<ResultT> extends Task<ResultT> {
    private final TaskCompletionSource<ResultT> source = new TaskCompletionSource<>();
    private final List<OnProgressListener<? super ResultT>> progressListeners = new ArrayList<>();
    private volatile boolean canceled;

    /** Copies the bytes, reporting progress(bytesSoFar, total); returns the final snapshot. */
    abstract ResultT transfer() throws Exception;

    abstract ResultT snapshot(long bytes, long total);

    final void start() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (canceled) return;
            try {
                source.trySetResult(transfer());
            } catch (StorageException e) {
                source.trySetException(e);
            } catch (Exception e) {
                source.trySetException(new StorageException(StorageException.ERROR_UNKNOWN, String.valueOf(e)));
            }
        });
    }

    final void copy(File from, File to) throws Exception {
        if (!from.isFile()) {
            throw new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "Object does not exist at location.");
        }
        long total = from.length(), done = 0;
        File parent = to.getAbsoluteFile().getParentFile();
        if (parent != null) parent.mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[256 * 1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                ResultT snap = snapshot(done, total);
                for (OnProgressListener<? super ResultT> l : new ArrayList<>(progressListeners)) l.onProgress(snap);
                // Because the copy holds the main thread, a cancel() is seen here only between
                // chunks, and only when it comes from a progress listener or from another thread.
                // In Firebase, the main thread stays free to call cancel() while the transfer
                // runs.
                if (canceled) throw new StorageException(StorageException.ERROR_CANCELED, "The operation was cancelled.");
            }
        }
    }

    public StorageTask<ResultT> addOnProgressListener(OnProgressListener<? super ResultT> listener) {
        progressListeners.add(listener);
        return this;
    }

    /** Fails the task with ERROR_CANCELED unless it already finished. */
    public boolean cancel() {
        if (source.getTask().isComplete()) return false;
        canceled = true;
        return source.trySetException(new StorageException(StorageException.ERROR_CANCELED, "The operation was cancelled."));
    }

    @Override public boolean isCanceled() { return canceled; }
    @Override public boolean isComplete() { return source.getTask().isComplete(); }
    @Override public boolean isSuccessful() { return source.getTask().isSuccessful(); }
    @Override public ResultT getResult() { return source.getTask().getResult(); }
    @Override public <X extends Throwable> ResultT getResult(Class<X> type) throws X { return source.getTask().getResult(type); }
    @Override public Exception getException() { return source.getTask().getException(); }

    @Override
    public StorageTask<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        source.getTask().addOnCompleteListener(task -> listener.onComplete(this));
        return this;
    }

    @Override
    public <R> Task<R> continueWithTask(Continuation<ResultT, Task<R>> continuation) {
        return source.getTask().continueWithTask(task -> continuation.then(this));
    }

    @Override
    public StorageTask<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> l) { source.getTask().addOnSuccessListener(l); return this; }
    @Override
    public StorageTask<ResultT> addOnSuccessListener(Executor e, OnSuccessListener<? super ResultT> l) { source.getTask().addOnSuccessListener(e, l); return this; }
    @Override
    public StorageTask<ResultT> addOnSuccessListener(Activity a, OnSuccessListener<? super ResultT> l) { source.getTask().addOnSuccessListener(a, l); return this; }
    @Override
    public StorageTask<ResultT> addOnFailureListener(OnFailureListener l) { source.getTask().addOnFailureListener(l); return this; }
    @Override
    public StorageTask<ResultT> addOnFailureListener(Executor e, OnFailureListener l) { source.getTask().addOnFailureListener(e, l); return this; }
    @Override
    public StorageTask<ResultT> addOnFailureListener(Activity a, OnFailureListener l) { source.getTask().addOnFailureListener(a, l); return this; }
}
