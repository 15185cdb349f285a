// Stand-in for the Android S3 SDK's transfer utility (com.amazonaws.mobileconnectors.s3.transferutility),
// which is not served: what a transfer reports, on the main thread.
package com.amazonaws.mobileconnectors.s3.transferutility;

public interface TransferListener {
    void onStateChanged(int id, TransferState state);

    void onProgressChanged(int id, long bytesCurrent, long bytesTotal);

    void onError(int id, Exception ex);
}
