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

        public TransferUtility build() {
            return new TransferUtility(s3);
        }
    }

    public TransferObserver upload(String bucket, String key, File file) {
        TransferObserver observer = new TransferObserver(ids.incrementAndGet(), bucket, key, file);
        transfers.put(observer.id, observer);
        start(observer);
        return observer;
    }

    private void start(final TransferObserver o) {
        Thread attempt = new Thread(() -> put(o), "transfer-" + o.id);
        attempt.setDaemon(true);
        o.attempt = attempt;
        attempt.start();
    }

    private void put(final TransferObserver o) {
        final Thread self = Thread.currentThread();
        final long total = o.file.length();
        report(o, self, () -> {
            o.bytesTransferred = 0;
            o.bytesTotal = total;
            state(o, TransferState.IN_PROGRESS);
        });
        PutObjectRequest request = new PutObjectRequest(o.bucket, o.key, o.file);
        request.setGeneralProgressListener(new SyncProgressListener() {
            private long sent;

            @Override
            public void progressChanged(ProgressEvent event) {
                if (event.getEventType() == ProgressEventType.HTTP_REQUEST_CONTENT_RESET_EVENT) {
                    sent = 0;
                } else if (event.getEventType() == ProgressEventType.REQUEST_BYTE_TRANSFER_EVENT) {
                    sent += event.getBytesTransferred();
                    final long now = sent;
                    report(o, self, () -> progress(o, now));
                }
            }
        });
        try {
            s3.putObject(request);
            report(o, self, () -> {
                progress(o, total);
                o.attempt = null;
                state(o, TransferState.COMPLETED);
            });
        } catch (final Exception e) {
            report(o, self, () -> {
                TransferListener l = o.listener;
                if (l != null) {
                    l.onError(o.id, e);
                }
                o.attempt = null;
                state(o, TransferState.FAILED);
            });
        }
    }

    /** Runs on the main thread what the attempt reports, unless the attempt was stopped meanwhile. */
    private void report(final TransferObserver o, final Thread from, final Runnable r) {
        main.post(() -> {
            if (o.attempt == from) {
                r.run();
            }
        });
    }

    private static void progress(TransferObserver o, long bytes) {
        o.bytesTransferred = bytes;
        TransferListener l = o.listener;
        if (l != null) {
            l.onProgressChanged(o.id, bytes, o.bytesTotal);
        }
    }

    private static void state(TransferObserver o, TransferState state) {
        o.state = state;
        TransferListener l = o.listener;
        if (l != null) {
            l.onStateChanged(o.id, state);
        }
    }

    /** Stops a running transfer; it keeps its record and can be resumed. */
    public boolean pause(int id) {
        TransferObserver o = transfers.get(id);
        return o != null && o.attempt != null && stop(o, TransferState.PAUSED);
    }

    /** Restarts a paused, failed or cancelled transfer from its first byte. */
    public boolean resume(int id) {
        TransferObserver o = transfers.get(id);
        if (o == null || o.attempt != null || o.state == TransferState.COMPLETED) {
            return false;
        }
        start(o);
        return true;
    }

    public boolean cancel(int id) {
        TransferObserver o = transfers.get(id);
        return o != null && o.state != TransferState.COMPLETED && o.state != TransferState.CANCELED
                && stop(o, TransferState.CANCELED);
    }

    private boolean stop(final TransferObserver o, final TransferState to) {
        Thread attempt = o.attempt;
        o.attempt = null;
        if (attempt != null) {
            attempt.interrupt();
        }
        o.state = to;
        main.post(() -> {
            TransferListener l = o.listener;
            if (l != null) {
                l.onStateChanged(o.id, to);
            }
        });
        return true;
    }

    /** Cancels the transfer if it is still going, then forgets it; its listener hears no more. */
    public boolean deleteTransferRecord(int id) {
        cancel(id);
        TransferObserver o = transfers.remove(id);
        if (o == null) {
            return false;
        }
        o.listener = null;
        return true;
    }

    public List<TransferObserver> getTransfersWithType(TransferType type) {
        return new ArrayList<>(transfers.values());
    }

    public void pauseAllWithType(TransferType type) {
        for (TransferObserver o : getTransfersWithType(type)) {
            pause(o.id);
        }
    }

    public void cancelAllWithType(TransferType type) {
        for (TransferObserver o : getTransfersWithType(type)) {
            cancel(o.id);
        }
    }
}
