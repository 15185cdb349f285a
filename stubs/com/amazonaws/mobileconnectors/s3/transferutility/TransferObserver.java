// Stand-in for the Android S3 SDK's transfer utility (com.amazonaws.mobileconnectors.s3.transferutility),
// which is not served: one held transfer, as its listener has last been told of it.
package com.amazonaws.mobileconnectors.s3.transferutility;

import java.io.File;

/**
 * Unlike the SDK class, this stub has no refresh() or cleanTransferListener(); TransferUtility
 * sets its fields directly from the same package.
 */
public class TransferObserver {
    final int id;
    final String bucket;
    final String key;
    final File file;
    volatile TransferState state = TransferState.WAITING;
    volatile long bytesTransferred;
    volatile long bytesTotal;
    volatile TransferListener listener;
    /** The running attempt; only it may report, and pause/cancel drop it. */
    volatile Thread attempt;

    TransferObserver(int id, String bucket, String key, File file) {
        this.id = id;
        this.bucket = bucket;
        this.key = key;
        this.file = file;
        this.bytesTotal = file.length();
    }

    public int getId() {
        return id;
    }

    public String getBucket() {
        return bucket;
    }

    public String getKey() {
        return key;
    }

    public TransferState getState() {
        return state;
    }

    public long getBytesTransferred() {
        return bytesTransferred;
    }

    public long getBytesTotal() {
        return bytesTotal;
    }

    public String getAbsoluteFilePath() {
        return file.getAbsolutePath();
    }

    /** Replaces this transfer's listener. */
    public void setTransferListener(TransferListener listener) {
        this.listener = listener;
    }
}
