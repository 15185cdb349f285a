/*
 * Shows the avatars of selected members in a RecyclerView and keeps the row centred by changing
 * the RecyclerView's horizontal padding. addItem and removeItem change the shared list, notify the
 * adapter and then recompute the padding for the new count, using a fixed item width of 69dp. The
 * list is held by reference, so a caller that changes it some other way must notify the adapter
 * and re-centre itself.
 */
package com.jd.lib.meeting.adapter;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.jd.lib.avsdk.JDRtcSdk;
import com.jd.lib.avsdk.R;
import com.jd.lib.avsdk.model.UserInfo;
import com.jd.lib.avsdk.sdk.ImageLoaderInterface;
import com.jd.lib.meeting.utils.DpiUtil;
import com.jd.lib.meeting.utils.MeetingLog;

import java.util.List;

public class MemberSelectAdapter extends RecyclerView.Adapter<MemberSelectAdapter.MemberSelectViewHolder> {
    private Activity mContext;
    private List<UserInfo> memberList;
    /**
     * The view whose padding is changed to centre the items.
     */
    private RecyclerView recyclerView;

    public MemberSelectAdapter(Activity context, List<UserInfo> datas , RecyclerView recyclerView) {
        this.mContext = context;
        this.memberList = datas;
        this.recyclerView = recyclerView;
    }

    /**
     * Pads the RecyclerView so that itemNum items of itemWidth px sit centred. For example, 3
     * items of 207px on a 1080px width leave 459px, giving 229px of padding on each side. When the
     * items fill or exceed the width, the padding is cleared so the row starts at the edge.
     */
    private void centerRecyclerItems(int itemNum , int itemWidth , View view) {
        int openSpacing = DpiUtil.dip2px( mContext ,0 );
        int openSpacingAll = (itemNum)*(itemWidth+openSpacing);
        int widthNoUse = DpiUtil.getAppWidth(mContext) - openSpacingAll;
        if(widthNoUse > 0) {
            view.setPadding((widthNoUse - openSpacing)/2 , 0 , widthNoUse/2 , 0);
        }else {
            view.setPadding(0 , 0 , 0 , 0);
        }
    }

    /**
     * Animates the padding from its value for originItemNum + 1 items to its value for
     * originItemNum items, over 300ms with acceleration, giving both sides the same value. For 3
     * items of 207px on a 1080px width, 4 items leave 252px and 3 leave 459px, so the padding goes
     * from 126px to 229px. If the final count fills the width, the padding is cleared at once.
     */
    private void animateCenterRecyclerItems(int originItemNum , int itemWidth , View view) {
        int openSpacing = DpiUtil.dip2px( mContext ,0 );
        int openSpacingAll = (originItemNum+1)*(itemWidth+openSpacing);
        int widthNoUse = DpiUtil.getAppWidth(mContext) - openSpacingAll;
        int openSpacingAllFin = originItemNum*(itemWidth+openSpacing);
        int widthNoUseFin = DpiUtil.getAppWidth(mContext) - openSpacingAllFin;
        if(widthNoUseFin > 0) {
            ValueAnimator animator = ValueAnimator.ofInt((widthNoUse - openSpacing)/2 , (widthNoUseFin - openSpacing)/2);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    view.setPadding((int) animation.getAnimatedValue() , 0 , (int) animation.getAnimatedValue() , 0);
                }
            });
            animator.setInterpolator(new AccelerateInterpolator());
            animator.setDuration(300);
            animator.start();
        }else {
            view.setPadding(0 , 0 , 0 , 0);
        }
    }

    /**
     * Appends the member, reports an insert at the last position, then re-centres the row for the
     * new count.
     */
    public void addItem(UserInfo item){
        memberList.add(item);//在末尾添加icon，更新数据
        int previousSize = memberList.size();
        notifyItemInserted(memberList.size() - 1);
        if (previousSize != memberList.size()) {
            notifyItemRangeChanged(previousSize, memberList.size() - previousSize);
        }
        centerRecyclerItems(memberList.size() ,DpiUtil.dip2px( mContext , 69 ) ,recyclerView);
    }

    @Override
    public int getItemCount() {
        return memberList.size();
    }

    /**
     * Finds the member with indexOf, which matches by equals. A member not in the list gives -1,
     * which is only logged. A removal triggers a full notifyDataSetChanged, and the row is
     * re-centred whether or not anything was removed.
     */
    public void removeItem(UserInfo item){
        int index = memberList.indexOf(item);
        if (index < memberList.size() && index >= 0) {
            memberList.remove(index);//移除对应位置的数据
            notifyDataSetChanged();
        }else {
            MeetingLog.d("MemberSelectAdapter" , "removeItem_outOfIndex", false, null);
        }
        centerRecyclerItems(memberList.size() ,DpiUtil.dip2px( mContext , 69 ) ,recyclerView);
    }

    @Override
    public void onBindViewHolder(MemberSelectViewHolder holder , @SuppressLint("RecyclerView") int position) {
        // Null entries load nothing. A non-empty avatar goes to the meeting image loader when one
        // is set; otherwise the general loader gets the avatar, even if it is empty.
        UserInfo memberInfo = memberList.get(position);
        MeetingLog.d("MemberSelectAdapter" , "onBindViewHolder1", false, null);
        if(memberInfo != null) {
            String avatar = memberInfo.getAvatar();
            MeetingLog.d("MemberSelectAdapter" , "avatar = " + avatar, false, null);
            ImageLoaderInterface meetingImageLoader = JDRtcSdk.Sdk().getMeetingImageLoader();
            if(meetingImageLoader != null && !TextUtils.isEmpty(avatar)) {
                MeetingLog.d("MemberSelectAdapter" , "load_image", false, null);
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
    public MemberSelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null root, so layout params declared on the item's root element are not
        // applied.
        View view = LayoutInflater.from(mContext).inflate(R.layout.member_select_item, null);
        return new MemberSelectViewHolder(view);
    }

    /**
     * This is a non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class MemberSelectViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public MemberSelectViewHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.iv_avatar);
        }
    }
}
