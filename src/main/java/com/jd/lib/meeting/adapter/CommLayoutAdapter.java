/*
 * Builds one inflated tile per meeting member and places those tiles into a MeetingChatLayout. The
 * constructor and setDataList build the holder list from the member data, giving each pinApp at
 * most one holder. addViewList inflates a tile for a single member and sets its avatar, loading
 * overlay and call-number label from the member's state. It then inserts the tile into mViewList
 * and the chat layout just before the last tile. deleteViewList releases a tile's video renderer
 * and removes it from both places by position, so those two methods change mViewList and the
 * layout's children together at matching positions.
 */
package com.jd.lib.meeting.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.jdrtc.MemberParticipateStatus;
import com.jd.lib.avsdk.JDConferenceManager;
import com.jd.lib.avsdk.JDRtcSdk;
import com.jd.lib.avsdk.R;
import com.jd.lib.avsdk.model.UserInfo;
import com.jd.lib.avsdk.sdk.ImageLoaderInterface;
import com.jd.lib.meeting.RoomClient;
import com.jd.lib.meeting.utils.MeetingLog;
import com.jd.lib.meeting.utils.MeetingUtils;
import com.jd.lib.meeting.widget.MeetingChatLayout;
import com.jd.lib.meeting.widget.MeetingLoadingView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.webrtc.SurfaceViewRenderer;

/**
 * 会议主页成员画面布局适配器，管理MeetingChatLayout中的条目视图
 * */
public class CommLayoutAdapter {
    private static String TAG = "CommLayoutAdapter";

    /**
     * 数据源
     */
    private CopyOnWriteArrayList<UserInfo> mDataList;
    /**
     * Holders in display order; addViewList and deleteViewList change this list and the child
     * order of mMeetingChatLayout together.
     */
    private ArrayList<MeetingViewHolder> mViewList;
    private Context mContext;
    private MeetingChatLayout mMeetingChatLayout;
    /**
     * Key that getRoomClient uses to look up the conference manager for this meeting.
     */
    private String mInstanceId = null;

    public CommLayoutAdapter(Context context, CopyOnWriteArrayList<UserInfo> data,
                             MeetingChatLayout meetingChatLayout, String instanceId) {
        this.mContext = context;
        this.mDataList = data;
        this.mMeetingChatLayout = meetingChatLayout;
        this.mInstanceId = instanceId;
        setViewList(this.mDataList);
    }

    /**
     * Rebuilds mViewList from scratch by reading mDataList, so that field must be assigned before
     * this runs, as the constructor and setDataList do. Each member is checked with
     * existInViewList against the holders made so far, so a repeated pinApp gets only its first
     * holder: data [a, b, a] yields two holders. Views inflated here are not added to the chat
     * layout.
     */
    private void setViewList(final List<UserInfo> data) {
        List<UserInfo> userInfos = new ArrayList<>();
        mViewList = new ArrayList<>();

        for (int i = 0; i < mDataList.size(); i++) {
            String pinApp = mDataList.get(i).getPinApp();
            boolean existPinApp = existInViewList(pinApp);
            if(!existPinApp){
                // Inflated with a null parent, so the tile has no parent until a layout adds it.
                View view = LayoutInflater.from(mContext).inflate(R.layout.meeting_chat_item, null, false);
                MeetingViewHolder meetingViewHolder = new MeetingViewHolder(view, mDataList.get(i));
                mViewList.add(meetingViewHolder);
            }
        }
    }

    /**
     * Nothing happens if mViewList has not been built. isShowOutCall decides whether members whose
     * appId is "pstn" show their number label.
     */
    public void addViewList(Activity activity, final UserInfo item, boolean isShowOutCall) {
        MeetingLog.d(TAG, "addViewList item.pin = " + item.getPin() + " item.isVideoEnable = " + item.isVideoEnable() + " item.appId = " + item.getAppId() + " item.mps = " + item.getMps() + " item.mvs = " + item.getMvs() + " item.mms = " + item.getMms()
        + " item.avatar = " + item.getAvatar(), false, null);
        if(mViewList == null) return;
        View view = LayoutInflater.from(mContext).inflate(R.layout.meeting_chat_item, null, false);
        MeetingViewHolder meetingViewHolder = new MeetingViewHolder(view, item);

        // In client-call mode the host's meeting info interface loads the avatar. Otherwise the
        // meeting image loader is used when the avatar is non-empty, with a fallback to the
        // general image loader, which is called even when the avatar is empty.
        MeetingLog.d(TAG, "addViewList isClientCall = " + getRoomClient().isClientCall, false, null);
        if (getRoomClient().isClientCall) {
            MeetingLog.d(TAG, "addViewList_isClientCall pin = " + item.getPin() + " appId = " + item.getAppId(), false, null);
            if(getRoomClient().getMeetingInfoInterface() != null) {
                getRoomClient().getMeetingInfoInterface().onMemberAvatarLoad(item.getPin(), item.getAppId(), meetingViewHolder.userImageView);
            }
        } else {
            String avatar = item.getAvatar();
            ImageLoaderInterface meetingImageLoader = JDRtcSdk.Sdk().getMeetingImageLoader();
            if (meetingImageLoader != null && !TextUtils.isEmpty(avatar)) {
                meetingImageLoader.loadImage(meetingViewHolder.userImageView, avatar);
            } else {
                ImageLoaderInterface imageLoaderInterface = JDRtcSdk.Sdk().getImageLoader();
                if (imageLoaderInterface != null) {
                    imageLoaderInterface.loadImage(meetingViewHolder.userImageView, avatar);
                }
            }
        }
         // Members who are being invited, entering or dialled by phone, or who have isAnswer set,
         // get the loading overlay with the number label inside it. All other members get the
         // label in the bottom bar instead.
         int mpsInviting = MemberParticipateStatus.kMemberParticipateInviting.swigValue();
         int mpsPstnCalling = MemberParticipateStatus.kMemberParticipatePSTNCalling.swigValue();
         int mpsEntering = MemberParticipateStatus.kMemberParticipateEntering.swigValue();
        if (item.getMps() == mpsInviting || item.isAnswer() || item.getMps() == mpsEntering || item.getMps() == mpsPstnCalling) {
            meetingViewHolder.userItemLoading.setVisibility(View.VISIBLE);
            meetingViewHolder.subUserItemLoading.setVisibility(View.VISIBLE);
            // For pstn members the label comes from the pin and the call icon is shown. For the
            // jdh.jiayi_dyf app with a non-empty name, the label comes from the name and the icon
            // is hidden.
            if (isShowOutCall && "pstn".equals(item.getAppId())) {
                MeetingLog.d(TAG, "addViewList_isShowOutCall_showLoading", false, null);
                meetingViewHolder.loadingCallLayout.setVisibility(View.VISIBLE);
                meetingViewHolder.loadingCallImage.setVisibility(View.VISIBLE);
                meetingViewHolder.loadingCallNum.setText(MeetingUtils.getOutCallNum(item.getPin()));
            } else if ("jdh.jiayi_dyf".equals(item.getAppId()) && !TextUtils.isEmpty(item.getName())) {
                meetingViewHolder.loadingCallLayout.setVisibility(View.VISIBLE);
                meetingViewHolder.loadingCallImage.setVisibility(View.GONE);
                meetingViewHolder.loadingCallNum.setText(MeetingUtils.getOutCallNum(item.getName()));
            } else {
                meetingViewHolder.loadingCallLayout.setVisibility(View.GONE);
            }
            // In the loading case the bottom bar is always hidden, so the label never shows in
            // both places.
            meetingViewHolder.bottomCallLayout.setVisibility(View.GONE);
        } else {
            meetingViewHolder.userItemLoading.setVisibility(View.GONE);
            meetingViewHolder.subUserItemLoading.setVisibility(View.GONE);
            if (isShowOutCall && "pstn".equals(item.getAppId())) {
                MeetingLog.d(TAG, "addViewList_isShowOutCall_showChatBottom", false, null);
                meetingViewHolder.bottomCallLayout.setVisibility(View.VISIBLE);
                meetingViewHolder.bottomCallImage.setVisibility(View.VISIBLE);
                meetingViewHolder.bottomCallNum.setText(MeetingUtils.getOutCallNum(item.getPin()));
            } else if ("jdh.jiayi_dyf".equals(item.getAppId()) && !TextUtils.isEmpty(item.getName())) {
                meetingViewHolder.bottomCallLayout.setVisibility(View.VISIBLE);
                meetingViewHolder.bottomCallImage.setVisibility(View.GONE);
                meetingViewHolder.bottomCallNum.setText(MeetingUtils.getOutCallNum(item.getName()));
            } else {
                meetingViewHolder.bottomCallLayout.setVisibility(View.GONE);
            }
        }
        // The avatar and its backdrop are visible only while the member's video is off.
        if (item.isVideoEnable()) {
            meetingViewHolder.userImageView.setVisibility(View.GONE);
            meetingViewHolder.userImageBackground.setVisibility(View.GONE);
        } else {
            meetingViewHolder.userImageView.setVisibility(View.VISIBLE);
            meetingViewHolder.userImageBackground.setVisibility(View.VISIBLE);
        }
        // This keeps the previous last holder at the end, so [A, B] becomes [A, new, B] and [] becomes [new].
        if(mViewList != null && mViewList.size() > 0) {
            MeetingViewHolder lastHolder = mViewList.remove(mViewList.size() - 1);
            mViewList.add(meetingViewHolder);
            mViewList.add(lastHolder);
        } else {
            mViewList.add(meetingViewHolder);
        }
        // Lets the tile take its pressed and other drawable states from its parent.
        meetingViewHolder.itemLayout.setDuplicateParentStateEnabled(true);
        // The new holder now sits at mViewList.size() - 2, so adding the view at that index keeps
        // the layout in the same order. For example, holders [A, new, B] put the view at index 1.
        // With a single holder, the view is simply appended.
        if (mViewList.size() > 1) {
            mMeetingChatLayout.addView(meetingViewHolder.itemLayout, mViewList.size() - 2);
        } else {
            mMeetingChatLayout.addView(meetingViewHolder.itemLayout);
        }
    }

    /**
     * Releases the tile's SurfaceViewRenderer before removing the holder and its view. A position
     * at or past the end is ignored.
     */
    public void deleteViewList(int position) {
        if(mViewList == null) return;
        if (position < mViewList.size()) {
            mViewList.get(position).surfaceView.release();
            MeetingViewHolder meetingViewHolder = mViewList.remove(position);
            mMeetingChatLayout.removeView(meetingViewHolder.itemLayout);
        }
    }

    /**
     * Matches on getPinApp. pinApp must not be null, and null holders or holders without userInfo
     * never match.
     */
    public boolean existInViewList(String pinApp) {
        for(MeetingViewHolder holder : this.mViewList) {
            if(holder != null && holder.userInfo != null && pinApp.equals(holder.userInfo.getPinApp())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts holders, which can differ from the size of getDataList.
     */
    public int getCount() {
        return mViewList.size();
    }

    /**
     * CopyOnWriteArrayList copies the given list, so later changes to the caller's list are not
     * seen here. Every holder is then rebuilt from the copy.
     */
    public void setDataList(List<UserInfo> list) {
        mDataList = new CopyOnWriteArrayList<>(list);
        setViewList(list);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<UserInfo> getDataList() {
        return mDataList;
    }

    /**
     * Holds the child views of one inflated meeting_item_layout tile and the member that tile
     * shows.
     */
    public static class MeetingViewHolder {
        public RelativeLayout itemLayout;
        public SurfaceViewRenderer surfaceView;
        public ImageView userImageView;
        public View userImageBackground;
        public RelativeLayout userItemLoading;
        public MeetingLoadingView subUserItemLoading;
        public ImageView speakerImageView;
        public ImageView loadingCallImage;
        public ImageView bottomCallImage;
        public TextView bottomCallNum;
        public TextView loadingCallNum;
        public LinearLayout bottomCallLayout;
        public LinearLayout loadingCallLayout;
        public TextView itemText;
        public UserInfo userInfo;

        /**
         * The call-label views are looked up inside itemLayout rather than the whole item, so they
         * are found only as descendants of meeting_item_layout.
         */
        public MeetingViewHolder(View itemView, UserInfo data) {
            this.itemLayout = itemView.findViewById(R.id.meeting_item_layout);
            this.surfaceView = itemView.findViewById(R.id.meeting_item_surface);
            this.userImageView = itemView.findViewById(R.id.meeting_item_user_image);
            this.userImageBackground = itemView.findViewById(R.id.meeting_item_background_view);
            this.userItemLoading = itemView.findViewById(R.id.meeting_item_user_loading);
            this.subUserItemLoading = itemView.findViewById(R.id.meeting_item_loading);
            this.speakerImageView = itemView.findViewById(R.id.meeting_item_speaker_image);
            this.itemText = itemView.findViewById(R.id.meeting_item_text);
            this.loadingCallLayout = this.itemLayout.findViewById(R.id.meeting_item_loading_call_layout);
            this.bottomCallLayout = this.itemLayout.findViewById(R.id.meeting_item_bottom_call_layout);
            this.loadingCallNum = this.itemLayout.findViewById(R.id.meeting_item_loading_call_num);
            this.loadingCallImage = this.itemLayout.findViewById(R.id.meeting_item_loading_call_image);
            this.bottomCallNum = this.itemLayout.findViewById(R.id.meeting_item_bottom_call_num);
            this.bottomCallImage = this.itemLayout.findViewById(R.id.meeting_item_bottom_call_image);
            this.userInfo = data;
        }
    }

    /**
     * 数据源或Item发生变化的接口
     */

    public interface OnDataChangedListener {
        void onChanged();
    }

    /**
     * This class only stores and returns the listener; it never calls onChanged itself.
     */
    private OnDataChangedListener onDataChangedListener;

    public void setOnDataChangedListener(OnDataChangedListener onDataChangedListener) {
        this.onDataChangedListener = onDataChangedListener;
    }

    public OnDataChangedListener getOnDataChangedListener() {
        return onDataChangedListener;
    }

    /**
     * Returns the live holder list, so changes a caller makes also shift the positions
     * deleteViewList works on.
     */
    public ArrayList<MeetingViewHolder> getViewList() {
        return mViewList;
    }

    /**
     * Looks up the room client through the per-instance conference manager on every call instead
     * of caching it.
     */
    public RoomClient getRoomClient(){
        return JDConferenceManager.getInstance(mInstanceId).getRoomClient();
    }
}
