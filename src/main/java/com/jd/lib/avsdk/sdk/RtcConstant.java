/*
 * Constants shared by any class that implements or references this interface; every field is
 * implicitly public static final. They fall into four groups: uppercase key names for passing
 * values around, small string codes for the TYPE value, audio settings and request codes. The
 * audio settings are kept as strings, so consumers must parse them before using them as numbers.
 * The two request codes are adjacent ints, so a permission result handler can tell a general
 * request (1959) from a camera request (1960).
 */
package com.jd.lib.avsdk.sdk;

/**
 * RtcConstant
 */
public interface RtcConstant {
    /**
     * CLIENT_TYPE
     */
    String CLIENT_TYPE = "android";

    /**
     * AUDIO_TYPE
     */
    int AUDIO_TYPE = 0;
    /**
     * VIDEO_TYPE
     */
    int VIDEO_TYPE = 1;
    /**
     * RELEASE_SERVER_IP
     */
    String RELEASE_SERVER_IP = "rtc-signal.example";
    /**
     * RELEASE_SERVER_PORT
     */
    String RELEASE_SERVER_PORT = "443";
    /**
     * KEY_APP_ID
     */
    String KEY_APP_ID = "APP_ID";
    /**
     * KEY_PIN
     */
    String KEY_PIN = "PIN";
    /**
     * KEY_TOKEN
     */
    String KEY_TOKEN = "TOKEN";
    /**
     * KEY_CONFERENCE_ID
     */
    String KEY_CONFERENCE_ID = "CONFERENCE_ID";
    /**
     * KEY_INSTANCE_ID
     */
    public static final String KEY_INSTANCE_ID = "INSTANCE_ID";
    /**
     * KEY_NAME
     */
    String KEY_NAME = "NAME";
    /**
     * KEY_SUB_NAME
     */
    String KEY_SUB_NAME = "SUB_NAME";
    /**
     * KEY_AVATAR
     */
    String KEY_AVATAR = "AVATAR";
    /**
     * KEY_PLATFORM_ICON
     */
    String KEY_PLATFORM_ICON = "PLATFORM_ICON";
    /**
     * KEY_PLATFORM_NAME
     */
    String KEY_PLATFORM_NAME = "PLATFORM_NAME";
    /**
     * KEY_VENDOR_ID
     */
    String KEY_VENDOR_ID = "VENDOR_ID";
    /**
     * RTC_PERMISSION_REQUEST_CODE
     */
    int RTC_PERMISSION_REQUEST_CODE = 1959;
    /**
     * RTC_CAMERA_PERMISSION_REQUEST_CODE
     */
    int RTC_CAMERA_PERMISSION_REQUEST_CODE = 1960;
    /**
     * KEY_OTHER_APP_ID
     */
    String KEY_OTHER_APP_ID = "OTHER_APP_ID";
    /**
     * KEY_OTHER_PIN
     */
    String KEY_OTHER_PIN = "OTHER_PIN";
    /**
     * KEY_INFO
     */
    String KEY_INFO = "INFO";
    /**
     * KEY_TYPE
     */
    String KEY_TYPE = "TYPE";
    /**
     * KEY_TYPE_QUEUE
     */
    String KEY_TYPE_QUEUE = "1";
    /**
     * KEY_TYPE_PHONE
     */
    String KEY_TYPE_PHONE = "2";
    /**
     * KEY_TYPE_RECORD
     */
    String KEY_TYPE_RECORD = "3";
    /**
     * KEY_TYPE_CALL_INFO  通话详情
     */
    String KEY_TYPE_CALL_INFO = "4";

    /**
     * Another code for the KEY_TYPE value. Like "1" to "4" it is a String, so compare it with
     * equals rather than ==. No codes "5" or "6" are defined in this interface.
     */
    String KEY_TYPE_NEED_NOTIFY = "7";
    /**
     * KEY_NEED_CONFERENCE_START
     */
    String KEY_NEED_CONFERENCE_START = "NEED_CONFERENCE_START";
    /**
     * KEY_USERDATA
     */
    String KEY_USERDATA = "USERDATA";
    /**
     * 用户user_pin的key
     */
    String KEY_USERDATA_USERPIN = "userPin";
    /**
     * 用户name的key
     */
    String KEY_USERDATA_NAME = "name";
    /**
     * 用户头像地址的key
     */
    String KEY_USERDATA_PHOTOURL = "photoUrl";

    /**
     * KEY_NEED_ACCEPT_INVITING
     */
    String KEY_NEED_ACCEPT_INVITING = "NEED_ACCEPT_INVITING";

    /**
     * Key name only. The value stored under it and its meaning are decided by the code that reads
     * it.
     */
    String KEY_AUTOANSWER = "AUTOANSWER";

    /**
     * 判断是发起人还是被邀请人的key
     */
    String KEY_CREATOR = "creator";

    /**
     * Lowercase like KEY_CREATOR, and the counterpart to it, for the side that was invited rather
     * than the side that started the call.
     */
    String KEY_INVITEE = "invitee";

    /**
     * KEY_PLAY_RINGTONE_IN_ACTIVITY
     */
    String KEY_PLAY_RINGTONE_IN_ACTIVITY = "PLAY_RINGTONE_IN_ACTIVITY";
    /**
     * 音频采样率
     */
    String AUDIO_SAMPLE_RATE = "48000";
    /**
     * 音频数据帧大小
     */
    String AUDIO_PAC_SIZE = "1920";
    /**
     * 音频编码码率
     */
    String AUDIO_CODEC_RATE = "24000";
    /**
     * RTC-SDK更新通话时间消息
     */
    String MSG_RTC_UPDATE_TIME = "UpdateWindowTime";

    /**
     * 通话时长超时开关
     */
    String TIME_OUT_SWITCH = "timeOutSwitch";
}
