/*
 * Adds display profile and status fields to the engine's ConferenceMember, and makes the whole
 * member Parcelable so it can travel in intent extras. pin and appId live in the parent member and
 * are reached through its accessors; every other value is a field of this class. getPinApp is the
 * key used to find members and tiles. writeToParcel and CREATOR must write and read in exactly the
 * same order.
 */
package com.jd.lib.avsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.jd.jdrtc.ConferenceMember;

/**
 * A call or meeting member: the engine's member (pin is member_id, appId is member_app) with the
 * profile shown on screen and the meeting status values (mps, mvs, mms are swig values).
 */
public class UserInfo extends ConferenceMember implements Parcelable {
    private String name;
    private String subName;
    private String avatar;
    private String vendorId;
    private boolean showPlatform;
    private String platformName;
    private String platformIcon;
    /**
     * Compared against the engine's MemberParticipateStatus swig values.
     */
    private int mps;
    private int mvs;
    private int mms;
    private long videoId;
    private int videoShare;
    private boolean videoEnable;
    private boolean answer;
    private boolean showBusyTip;
    /**
     * Public and parcelled. The member picker's result marks a newly ticked member with 1.
     */
    public int selectState;

    /**
     * CREATOR uses this constructor and fills the fields afterwards.
     */
    public UserInfo() {
    }

    public String getPin() {
        return member_id();
    }

    public void setPin(String pin) {
        set_member_id(pin);
    }

    public String getAppId() {
        return member_app();
    }

    public void setAppId(String appId) {
        set_member_app(appId);
    }

    /** The key that tells members apart: pin and appId. */
    public String getPinApp() {
        // Null parts join as the text "null": pin "a" with appId null gives "a@null".
        return getPin() + "@" + getAppId();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getVendorId() {
        return vendorId;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public boolean showPlatform() {
        return showPlatform;
    }

    public void setShowPlatform(boolean showPlatform) {
        this.showPlatform = showPlatform;
    }

    public String getPlatformName() {
        return platformName;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public String getPlatformIcon() {
        return platformIcon;
    }

    public void setPlatformIcon(String platformIcon) {
        this.platformIcon = platformIcon;
    }

    public int getMps() {
        return mps;
    }

    public void setMps(int mps) {
        this.mps = mps;
    }

    public int getMvs() {
        return mvs;
    }

    public void setMvs(int mvs) {
        this.mvs = mvs;
    }

    public int getMms() {
        return mms;
    }

    public void setMms(int mms) {
        this.mms = mms;
    }

    public long getVideoId() {
        return videoId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    public void setVideoShare(int videoShare) {
        this.videoShare = videoShare;
    }

    public boolean isVideoEnable() {
        return videoEnable;
    }

    public void setVideoEnable(boolean videoEnable) {
        this.videoEnable = videoEnable;
    }

    /**
     * answer and showBusyTip have no setters here, so within this class they get values only from
     * a parcel.
     */
    public boolean isAnswer() {
        return answer;
    }

    public boolean isShowBusyTip() {
        return showBusyTip;
    }

    public int getSelectState() {
        return selectState;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is the contract with createFromParcel: the eight strings, then showPlatform,
        // the three status values, videoId, videoShare, the three remaining flags and selectState.
        // A change on one side needs the same change on the other.
        dest.writeString(getPin());
        dest.writeString(getAppId());
        dest.writeString(name);
        dest.writeString(subName);
        dest.writeString(avatar);
        dest.writeString(vendorId);
        dest.writeString(platformName);
        dest.writeString(platformIcon);
        // Booleans are written as 1 or 0, because the reader compares each one with 1.
        dest.writeInt(showPlatform ? 1 : 0);
        dest.writeInt(mps);
        dest.writeInt(mvs);
        dest.writeInt(mms);
        dest.writeLong(videoId);
        dest.writeInt(videoShare);
        dest.writeInt(videoEnable ? 1 : 0);
        dest.writeInt(answer ? 1 : 0);
        dest.writeInt(showBusyTip ? 1 : 0);
        dest.writeInt(selectState);
    }

    /**
     * Rebuilds the member in the exact write order. pin and appId go through the parent's setters
     * because they are not fields here.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            UserInfo info = new UserInfo();
            info.setPin(in.readString());
            info.setAppId(in.readString());
            info.name = in.readString();
            info.subName = in.readString();
            info.avatar = in.readString();
            info.vendorId = in.readString();
            info.platformName = in.readString();
            info.platformIcon = in.readString();
            // Any value other than 1 reads as false.
            info.showPlatform = in.readInt() == 1;
            info.mps = in.readInt();
            info.mvs = in.readInt();
            info.mms = in.readInt();
            info.videoId = in.readLong();
            info.videoShare = in.readInt();
            info.videoEnable = in.readInt() == 1;
            info.answer = in.readInt() == 1;
            info.showBusyTip = in.readInt() == 1;
            info.selectState = in.readInt();
            return info;
        }

        @Override
        public UserInfo[] newArray(int size) {
            // Used when Parcel reads an array; every element starts as null.
            return new UserInfo[size];
        }
    };
}
