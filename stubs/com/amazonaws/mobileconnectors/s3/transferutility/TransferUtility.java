// Stand-in for the Android S3 SDK's transfer utility (com.amazonaws.mobileconnectors.s3.transferutility),
// which is not served. Each upload is one PUT through the given AmazonS3 client on its own worker
// thread; the transfers are held in memory until their record is deleted. State, progress and errors
// reach the observer's listener on the main thread, and the observer shows what its listener was told.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressEventType;
import com.amazonaws.event.SyncProgressListener;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class TransferUtility {
    private static final AtomicInteger ids = new AtomicInteger();
    private final AmazonS3 s3;
    private final Map<Integer, TransferObserver> transfers = new LinkedHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private TransferUtility(AmazonS3 s3) {
        this.s3 = s3;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Transfers are held in memory and every upload names its bucket, so context and default bucket are not kept. */
    public static class Builder {
        private AmazonS3 s3;

        public Builder context(Context context) {
            return this;
        }

        public Builder s3Client(AmazonS3 s3) {
            this.s3 = s3;
            return this;
        }

        public Builder defaultBucket(String bucket) {
            return this;
        }

        /**
         * Unlike the SDK builder, build() does not reject a missing s3Client; with a null client
         * each upload's worker throws, and the transfer ends FAILED.
         */
        public TransferUtility build() {
            return new TransferUtility(s3);
        }
    }

    /**
     * The SDK throws IllegalArgumentException for a null, missing or directory file; this stub
     * checks none of these, and a null file fails in the TransferObserver constructor.
     */
    public TransferObserver upload(String bucket, String key, File file) {
        TransferObserver observer = new TransferObserver(ids.incrementAndGet(), bucket, key, file);
        transfers.put(observer.id, observer);
        start(observer);
        return observer;
    }

    private void start(final TransferObserver observer) {
        Thread attempt = new Thread(() -> put(observer), "transfer-" + observer.id);
        attempt.setDaemon(true);
        observer.attempt = attempt;
        attempt.start();
    }

    private void put(final TransferObserver observer) {
        final Thread self = Thread.currentThread();
        final long total = observer.file.length();
        report(observer, self, () -> {
            observer.bytesTransferred = 0;
            observer.bytesTotal = total;
            state(observer, TransferState.IN_PROGRESS);
        });
        PutObjectRequest request = new PutObjectRequest(observer.bucket, observer.key, observer.file);
        request.setGeneralProgressListener(new SyncProgressListener() {
            private long sent;

            @Override
            public void progressChanged(ProgressEvent event) {
                if (event.getEventType() == ProgressEventType.HTTP_REQUEST_CONTENT_RESET_EVENT) {
                    sent = 0;
                } else if (event.getEventType() == ProgressEventType.REQUEST_BYTE_TRANSFER_EVENT) {
                    sent += event.getBytesTransferred();
                    final long now = sent;
                    report(observer, self, () -> progress(observer, now));
                }
            }
        });
        try {
            s3.putObject(request);
            report(observer, self, () -> {
                progress(observer, total);
                observer.attempt = null;
                state(observer, TransferState.COMPLETED);
            });
        } catch (final Exception e) {
            report(observer, self, () -> {
                TransferListener listener = observer.listener;
                if (listener != null) {
                    listener.onError(observer.id, e);
                }
                observer.attempt = null;
                state(observer, TransferState.FAILED);
            });
        }
    }

    /** Runs on the main thread what the attempt reports, unless the attempt was stopped meanwhile. */
    private void report(final TransferObserver observer, final Thread from, final Runnable task) {
        main.post(() -> {
            if (observer.attempt == from) {
                task.run();
            }
        });
    }

    private static void progress(TransferObserver observer, long bytes) {
        observer.bytesTransferred = bytes;
        TransferListener listener = observer.listener;
        if (listener != null) {
            listener.onProgressChanged(observer.id, bytes, observer.bytesTotal);
        }
    }

    private static void state(TransferObserver observer, TransferState state) {
        observer.state = state;
        TransferListener listener = observer.listener;
        if (listener != null) {
            listener.onStateChanged(observer.id, state);
        }
    }

    /** Stops a running transfer; it keeps its record and can be resumed. */
    public boolean pause(int id) {
        TransferObserver observer = transfers.get(id);
        return observer != null && observer.attempt != null && stop(observer, TransferState.PAUSED);
    }

    /** Restarts a paused, failed or cancelled transfer from its first byte. */
    public boolean resume(int id) {
        // Returns boolean here, while the SDK's resume returns the TransferObserver, or null.
        TransferObserver observer = transfers.get(id);
        if (observer == null || observer.attempt != null || observer.state == TransferState.COMPLETED) {
            return false;
        }
        start(observer);
        return true;
    }

    public boolean cancel(int id) {
        TransferObserver observer = transfers.get(id);
        return observer != null && observer.state != TransferState.COMPLETED && observer.state != TransferState.CANCELED
                && stop(observer, TransferState.CANCELED);
    }

    private boolean stop(final TransferObserver observer, final TransferState to) {
        Thread attempt = observer.attempt;
        observer.attempt = null;
        if (attempt != null) {
            attempt.interrupt();
        }
        observer.state = to;
        main.post(() -> {
            TransferListener listener = observer.listener;
            if (listener != null) {
                listener.onStateChanged(observer.id, to);
            }
        });
        return true;
    }

    /** Cancels the transfer if it is still going, then forgets it; its listener hears no more. */
    public boolean deleteTransferRecord(int id) {
        cancel(id);
        TransferObserver observer = transfers.remove(id);
        if (observer == null) {
            return false;
        }
        observer.listener = null;
        return true;
    }

    public List<TransferObserver> getTransfersWithType(TransferType type) {
        // The type argument is ignored, so every held transfer is returned; the SDK filters by
        // type, though with only UPLOAD here the result is the same.
        return new ArrayList<>(transfers.values());
    }

    public void pauseAllWithType(TransferType type) {
        for (TransferObserver observer : getTransfersWithType(type)) {
            pause(observer.id);
        }
    }

    public void cancelAllWithType(TransferType type) {
        for (TransferObserver observer : getTransfersWithType(type)) {
            cancel(observer.id);
        }
    }
}
