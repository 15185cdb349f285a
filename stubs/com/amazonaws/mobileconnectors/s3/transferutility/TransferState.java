// Stand-in for the Android S3 SDK's transfer utility (com.amazonaws.mobileconnectors.s3.transferutility),
// which is not served: the states a transfer goes through.
package com.amazonaws.mobileconnectors.s3.transferutility;

/**
 * Lacks the SDK's UNKNOWN, RESUMED_WAITING and pending states.
 */
public enum TransferState {
    WAITING, WAITING_FOR_NETWORK, IN_PROGRESS, PAUSED, CANCELED, COMPLETED, FAILED
}
