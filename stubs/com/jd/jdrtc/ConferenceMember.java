// Stand-in for the native RTC engine's Java layer (com.jd.jdrtc), which can't be had with its native library:
// a member, the pair (member id, i.e. the user's pin, and member app). Everything here goes through the
// accessors, so a subclass that keeps the pair elsewhere stays consistent.
package com.jd.jdrtc;

public class ConferenceMember {
  private String memberId = "";
  private String memberApp = "";

  public ConferenceMember() {
  }

  public ConferenceMember(String memberId, String memberApp) {
    set_member_id(memberId);
    set_member_app(memberApp);
  }

  public ConferenceMember Clone() {
    return new ConferenceMember(member_id(), member_app());
  }

  public boolean empty() {
    String id = member_id();
    return id == null || id.isEmpty();
  }

  public String member_id() {
    return memberId;
  }

  public String member_app() {
    return memberApp;
  }

  public void set_member_id(String value) {
    memberId = value == null ? "" : value;
  }

  public void set_member_app(String value) {
    memberApp = value == null ? "" : value;
  }

  public String to_string() {
    return member_id() + "@" + member_app();
  }
}
