package com.project.pellavel.jd_oss;

import com.amazonaws.services.s3.internal.AWSS3V4Signer;

/**
 * The S3 signature version 4 signer that Util registers under "JdAWSS3V4Signer" and names in the
 * client's signer override. Being an AWSS3V4Signer, the client still sets its region and service
 * name on it.
 */
public class JdAWSS3V4Signer extends AWSS3V4Signer {
}
