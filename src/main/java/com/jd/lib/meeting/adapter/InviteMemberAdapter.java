/*
 * Shows the avatars of invited members in a RecyclerView, one image for each UserInfo in the list
 * given to the constructor. The list is held by reference, so a caller that changes it must notify
 * the adapter itself.
 */
package com.jd.lib.meeting.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.jd.lib.avsdk.JDRtcSdk;
import com.jd.lib.avsdk.R;
import com.jd.lib.avsdk.model.UserInfo;
import com.jd.lib.avsdk.sdk.ImageLoaderInterface;

import java.util.List;

/**
 * 邀请成员头像列表adapter
 * */
public class InviteMemberAdapter extends RecyclerView.Adapter<InviteMemberAdapter.InviteMemberViewHolder> {
    private Activity mContext;
    private List<UserInfo> inviteMemberList;

    public InviteMemberAdapter(Activity context, List<UserInfo> datas) {
        this.mContext = context;
        this.inviteMemberList = datas;
    }

    @Override
    public int getItemCount() {
        return inviteMemberList.size();
    }

    @Override
    public void onBindViewHolder(InviteMemberViewHolder holder , @SuppressLint("RecyclerView") int position) {
        // Null entries load nothing. A non-empty avatar goes to the meeting image loader when one
        // is set; otherwise the general loader is used, and it may receive an empty or null
        // avatar.
        UserInfo memberInfo = inviteMemberList.get(position);
        if(memberInfo != null) {
            String avatar = memberInfo.getAvatar();
            ImageLoaderInterface meetingImageLoader = JDRtcSdk.Sdk().getMeetingImageLoader();
            if(meetingImageLoader != null && !TextUtils.isEmpty(avatar)) {
                meetingImageLoader.loadImage(holder.imageView, avatar);
            }else {
                ImageLoaderInterface imageLoader = JDRtcSdk.Sdk().getImageLoader();
                if(imageLoader != null) {
                    imageLoader.loadImage(holder.imageView, avatar);
                }
            }
        }
    }

    @Override
    public InviteMemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null root, so layout params declared on the item's root element are not
        // applied.
        View view = LayoutInflater.from(mContext).inflate(R.layout.member_invite_item, null);
        return new InviteMemberViewHolder(view);
    }

    public static class InviteMemberViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public InviteMemberViewHolder(View itemView) {
            super(itemView);
            // The avatar ImageView is looked up once here and reused on each bind.
            this.imageView = itemView.findViewById(R.id.iv_avatar);
        }
    }
}
