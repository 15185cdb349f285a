package com.jd.lib.avsdk.callback;

import com.jd.jdrtc.ConferenceCallEvent;
import com.jd.jdrtc.ConferenceId;
import com.jd.jdrtc.ConferenceInfo;
import com.jd.jdrtc.ConferenceMember;
import com.jd.jdrtc.InviteInfo;
import com.jd.jdrtc.KeyValuePairList;
import com.jd.jdrtc.MediaEvent;
import com.jd.jdrtc.MemberStatusList;

/**
 * Single-mode listener fed by ConferenceCallback.AudioCallback. Most methods are called only while
 * single mode is active; in multi mode the same events go to RoomClient.Observer instead.
 * onSignalConnected, onSignalDisconnected and the register results are the exception: they are
 * called in either mode. OnMsgToSrv_Notify_Result has no multi-mode counterpart, so it is the only
 * place that result is delivered. A null listener just means events are dropped.
 */
public interface IEndpointCallback extends IRegisterCallback {
    /**
     * 房间被移除
     * conference_id:需要删除的房间id
     *
     * @param conferenceId conferenceId
     */
    void onConferenceRemove(ConferenceId conferenceId);

    /**
     * 申请会议id
     * conference_id:会议id
     * conference_info:会议信息
     *
     * @param conferenceId   会议id
     * @param conferenceInfo 会议信息
     */
    void onApplyConferenceIdResult(ConferenceId conferenceId, ConferenceInfo conferenceInfo);

    /**
     * 音频设备改变
     * device_name:设备名称
     * device_state:设备状态
     *
     * @param deviceName  设备名称
     * @param deviceState 设备状态
     */
    void onAudioDeviceChange(String deviceName, String deviceState);

    /**
     * MediaEvent通知来电事件
     * conference_id:会议
     * event:来电信息
     *
     * @param conferenceId 会议
     * @param event        来电信息
     */
    void onMediaEvent(ConferenceId conferenceId, MediaEvent event);

    /**
     * ConferenceCallEvent通知来电事件
     * conference_id:会议
     * event:来电信息
     *
     * @param conferenceId 会议
     * @param callEvent    来电信息
     */
    void onConferenceCallEvent(ConferenceId conferenceId, ConferenceCallEvent callEvent);

    /**
     * 全状态同步
     * conference_id:会议
     * memberstatus_list:成员状态
     *
     * @param conferenceId         会议id
     * @param memberStatusList 成员状态
     */
    void onConferenceSyncAllState(ConferenceId conferenceId, MemberStatusList memberStatusList);

    /**
     * 局部状态同步
     * conference_id:会议
     * memberstatus_list:成员状态
     * source:状态来源
     *
     * @param conferenceId         会议id
     * @param memberStatusList memberStatusList
     * @param source               状态来源
     */
    void onConferenceSyncState(ConferenceId conferenceId, MemberStatusList memberStatusList, int source);

    /**
     * 会议房间取消邀请
     * conference_id:会议id
     * reason:取消邀请原因
     * description:描述信息
     *
     * @param conferenceId 会议id
     * @param reason       取消邀请原因
     * @param description  描述信息
     */
    void onConferenceInviteCancel(ConferenceId conferenceId, int reason, String description);

    /**
     * 会议邀请
     *
     * @param inviteInfo 邀请信息
     */
    void onConferenceInvite(InviteInfo inviteInfo);

    /**
     * 加入房间
     *
     * @param conferenceId 加入的房间id
     */
    void onConferenceJoined(ConferenceId conferenceId);

    /**
     * 离开房间
     *
     * @param conferenceId 离开的房间id
     * @param reason       原因
     * @param description  描述
     */
    void onConferenceLeaved(ConferenceId conferenceId, int reason, String description);

    /**
     * 连接信令服务器成功
     */
    void onSignalConnected();

    /**
     * 与信令服务器断开
     */
    void onSignalDisconnected();

    /**
     * 透传消息回调接口
     * @param srcUser       消息发送者
     * @param message       消息内容
     */
    void OnMsgFromPeer_Message(ConferenceMember srcUser, String message);

    /**
     * 发送消息回调
     *
     * @param result        是否成功
     * @param receivers     接收方
     * @param ack           ack
     * @param customContent 自定义内容
     */
    void OnMsgToSrv_Notify_Result(boolean result, KeyValuePairList receivers, String ack, String customContent);
}
