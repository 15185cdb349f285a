package com.project.pellavel.jd_oss;

public class Constants {

    public static final String COGNITO_POOL_ID = "CHANGE_ME";

    /*
     * Region of your Cognito identity pool ID.
     */
    public static final String COGNITO_POOL_REGION = "CHANGE_ME";

    public static final String BUCKET_NAME = "fw3a";
    public static final String BUCKET_REGION = "fw3a";
}
