// Stand-in for the native RTC engine's Java layer (com.jd.jdrtc), which can't be had with its native library:
// the engine's event interface, which the project subclasses; every event does nothing until overridden.
package com.jd.jdrtc;

public class EndpointCallback {
  public EndpointCallback() {
  }

  public void OnRegisterSuccess() {
  }

  public void OnRegisterFailureWithInfo(int error_no, String description) {
  }

  public void OnSignalConnected() {
  }

  public void OnSignalDisconnected() {
  }

  public void OnApplyConferenceIdResult(ConferenceId conference_id, ConferenceInfo conference_info) {
  }

  public void OnConferenceInvite(InviteInfo invite_info) {
  }

  public void OnConferenceInviteCancel(ConferenceId conference_id, int reason, String description) {
  }

  public void OnConferenceInviteFailure(ConferenceId conference_id, ConferenceMember member, int error_no) {
  }

  public void OnConferenceJoined(ConferenceId conference_id) {
  }

  public void OnConferenceLeaved(ConferenceId conference_id, int reason, String description) {
  }

  public void OnConferenceRemove(ConferenceId conference_id) {
  }

  public void OnConferenceSyncState(ConferenceId conference_id, MemberStatusList memberstatus_list, int bots_status) {
  }

  public void OnConferenceSyncAllState(ConferenceId conference_id, MemberStatusList memberstatus_list) {
  }

  public void OnConferenceDesktopSyncState(ConferenceId conference_id, MemberStatusList memberstatus_list, int bots_status) {
  }

  public void OnMediaEvent(ConferenceId conference_id, MediaEvent event) {
  }

  public void OnConferenceCallEvent(ConferenceId conference_id, ConferenceCallEvent event) {
  }

  public void OnAudioDeviceChange(String device_name, String device_state) {
  }

  public void OnMsgFromPeer_Message(ConferenceMember srcUser, String message) {
  }

  public void OnMsgToSrv_Notify_Result(boolean result, KeyValuePairList list, String ack, String info) {
  }

  public void OnCallCalling(ConferenceId conference_id) {
  }

  public void OnDeskShareRemove(ConferenceId conference_id) {
  }

  public void OnDeleteConferenceResult(ConferenceId conference_id, int error_no) {
  }

  public void OnConferenceUpdateStatus(ConferenceId conference_id, ConferenceInfo conference_info) {
  }

  public void OnConferenceQueryInfo(ConferenceId conference_id, ConferenceInfo conference_info) {
  }

  public void OnConferenceListRemoveResult(ConferenceIdList conference_id_list, String operate_json) {
  }

  public void OnConferenceDurationExpire(ConferenceId conference_id, int leave_reason) {
  }

  public void OnConferenceListRelatedResult(ConferenceInfoList conference_list, ConferenceMember member) {
  }

  public void OnQueryMemberRelationShipResult(ConferenceMember member, ConferenceMemberRelationShipList relationList, String error) {
  }

  public void OnQueryMemberResult(ConferenceId conference_id, ConferenceMemberList members, short seq) {
  }

  public void OnAddMemberResult(ConferenceId conference_id, ConferenceMember responser, int error, String desc) {
  }

  public void OnAddMemberByOther(ConferenceId conference_id, ConferenceMember member, ConferenceMember invitee, ConferenceInfo conference_info) {
  }

  public void OnDeleteMemberResult(ConferenceId conference_id, ConferenceMember responser, int error, String desc) {
  }

  public void OnDeleteMemberByOther(ConferenceId conference_id, ConferenceMember member, ConferenceMember invitee) {
  }

  public void OnCheckPasswordResult(ConferenceId conference_id, ConferenceMember memeber, int error_no, ConferenceInfo conference_info) {
  }

  public void OnConferenceChangeRole(ConferenceId conference_id, ConferenceMember responser, MemberRole dest_role) {
  }

  public void OnModifyResult(ConferenceId conference_id, ConferenceMember responser, ConferenceInfo conference_info, StringList fields, int error) {
  }

  public void OnDeleteConference(ConferenceId conference_id, ConferenceMember responser) {
  }

  public void OnConferenceMuteByOther(ConferenceId conference_id, ConferenceMember responser, boolean mute) {
  }

  public void OnRecordConferenceResult(ConferenceId conference_id, boolean is_server_record, long server_id, String error) {
  }

  public void OnDeskShareInitBy(ConferenceId conference_id, DeskshareInviteInfo inviteinfo) {
  }

  public void OnDeskShareJoined(ConferenceId conference_id, Deskshare_Mode deskmode) {
  }

  public void OnDeskShareLeaved(ConferenceId conference_id, int error_no, String error_description) {
  }
}
