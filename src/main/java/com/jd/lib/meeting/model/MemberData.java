/*
 * A Parcelable holder of a UserInfo list and two strings. writeToParcel and the Parcel constructor
 * must write and read the same three fields in the same order, list first, or the values shift.
 */
package com.jd.lib.meeting.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.jd.lib.avsdk.model.UserInfo;

import java.util.List;

/**
 * A meeting's members as passed to and from the member selection screen and to the host.
 */
public class MemberData implements Parcelable {
    /**
     * Public as well as behind the getter and setter, so callers may assign it directly; null
     * until set, and a null list comes back from the parcel as null.
     */
    public List<UserInfo> memberList;
    private String ownerApp;
    private String conferenceId;

    public MemberData() {
    }

    /**
     * Reads in the exact order writeToParcel writes: member list, owner app, conference id.
     */
    protected MemberData(Parcel in) {
        memberList = in.createTypedArrayList(UserInfo.CREATOR);
        ownerApp = in.readString();
        conferenceId = in.readString();
    }

    /**
     * Required static field through which Android's Parcel machinery recreates single instances
     * and arrays of MemberData.
     */
    public static final Creator<MemberData> CREATOR = new Creator<MemberData>() {
        @Override
        public MemberData createFromParcel(Parcel in) {
            return new MemberData(in);
        }

        @Override
        public MemberData[] newArray(int size) {
            return new MemberData[size];
        }
    };

    public List<UserInfo> getMemberList() {
        return memberList;
    }

    public void setMemberList(List<UserInfo> memberList) {
        this.memberList = memberList;
    }

    public String getOwnerApp() {
        return ownerApp;
    }

    public void setOwnerApp(String ownerApp) {
        this.ownerApp = ownerApp;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(memberList);
        dest.writeString(ownerApp);
        dest.writeString(conferenceId);
    }
}
