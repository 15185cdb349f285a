// Stand-in for the Android S3 SDK's transfer utility (com.amazonaws.mobileconnectors.s3.transferutility),
// which is not served: the kind of a transfer.
package com.amazonaws.mobileconnectors.s3.transferutility;

/**
 * The SDK enum also has DOWNLOAD and ANY.
 */
public enum TransferType {
    UPLOAD
}
