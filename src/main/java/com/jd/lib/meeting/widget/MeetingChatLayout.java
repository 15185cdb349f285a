/*
 * ViewGroup that tiles participant views from a CommLayoutAdapter in a grid sized from the screen
 * width. Up to four children go in two columns, with three arranged as two on top and one centred
 * below; more children go in three columns, with a lone last tile centred. setAdapter makes the
 * adapter's view holders into children and starts an avatar load for each non-null user. onMeasure
 * then fixes the group's size from the adapter count and each child's size from the child count,
 * and onLayout places the children in cells. An adapter must be set before the first measure, and
 * setInstanceId must be called before setAdapter because avatar loading looks up the RoomClient by
 * that id.
 */
package com.jd.lib.meeting.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.jd.lib.avsdk.JDConferenceManager;
import com.jd.lib.avsdk.JDRtcSdk;
import com.jd.lib.avsdk.model.UserInfo;
import com.jd.lib.avsdk.sdk.ImageLoaderInterface;
import com.jd.lib.meeting.RoomClient;
import com.jd.lib.meeting.adapter.CommLayoutAdapter;
import com.jd.lib.meeting.utils.DpiUtil;
import com.jd.lib.meeting.utils.MeetingLog;

public class MeetingChatLayout extends ViewGroup implements CommLayoutAdapter.OnDataChangedListener {
    private static final String TAG = MeetingChatLayout.class.getSimpleName();
    private String mInstanceId;
    private CommLayoutAdapter mCommLayoutAdapter;

    /**
     * 2人到4人布局，横着排，平均分大小
     */
    private int mTwoColumnSize;
    /**
     * 4人以上布局，每排3个
     */
    private int mThreeColumnSize;

    private int mScreenWidth;

    public MeetingChatLayout(Context context) {
        this(context, null);
    }

    public MeetingChatLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MeetingChatLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }


    private void initialize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        //获取屏幕大小
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // 屏幕的宽
        mScreenWidth = metrics.widthPixels;
        // The gutter is subtracted before dividing. For example, at a width of 1080 and density 3,
        // the two-column cell is (1080-30)/2 = 525 and the three-column cell is (1080-45)/3 = 345.
        mTwoColumnSize = (mScreenWidth - DpiUtil.dip2px(context, 10)) / 2;
        mThreeColumnSize = (mScreenWidth - DpiUtil.dip2px(context, 15)) / 3;

    }

    /**
     * 控制子控件的摆放
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The choice uses the current child count, which equals the adapter count after
        // initAdapter.
        if (getChildCount() <= 4) {
            //处理布局摆放模式
            layoutTwoColumns();
        } else {
            layoutThreeColumns();
        }
    }

    private void layoutTwoColumns() {
        // With a 525 cell, the three children land at (0,0), (525,0) and, centred on the second
        // row, (262,525) to (787,1050).
        if (getChildCount() == 3) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                MeetingLog.d("MultiVideoChatLayout", "width: " + child.getMeasuredWidth()
                        + ", height: " + child.getMeasuredHeight() + ", mTwoColumnSize: " + mTwoColumnSize, false, null);
                if (i == 0) {
                    child.layout(0, 0, mTwoColumnSize, mTwoColumnSize);
                } else if (i == 1) {
                    child.layout(mTwoColumnSize, 0, mTwoColumnSize * 2, mTwoColumnSize);
                } else if (i == 2) {
                    child.layout(mTwoColumnSize / 2, mTwoColumnSize, mTwoColumnSize / 2 + mTwoColumnSize, mTwoColumnSize * 2);
                }
            }
        } else {
            // This branch handles one, two or four children. A single child sits alone in the
            // top-left cell.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (i % 2 == 0) {
                    //             i   0       2       4
                    //            i/2  0       1       2
                    //                 0    0+ size  size*2
                    child.layout(0, i / 2 * mTwoColumnSize, mTwoColumnSize, i / 2 * mTwoColumnSize + mTwoColumnSize);
                } else {
                    //             i        1       3
                    //            i/2       0       1
                    //           mTwoColumnSize pos pos+s
                    child.layout(mTwoColumnSize, i / 2 * mTwoColumnSize, mTwoColumnSize * 2, i / 2 * mTwoColumnSize + mTwoColumnSize);
                }
            }
        }
    }


    /**
     * 给子控件layout，每排3个，最后一排只剩1个时放在中间
     */
    private void layoutThreeColumns() {
        MeetingLog.d("MultiVideoChatLayout", "childCount = " + getChildCount(), false, null);
        // pos holds the left offset before the next column: it is reset to 0 at each row start and
        // grows by one cell after each non-first child.
        int pos = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (i % 3 == 0) {
                pos = 0;
                // A row-starting child that is also the last child goes in the middle column. With
                // seven children at a 345 cell, index 6 is placed at (345,690). With eight
                // children, the last row starts from the left.
                if (i == getChildCount() - 1) {
                    //最后一排只有1个，只填充中间的
                    child.layout(pos + mThreeColumnSize, i / 3 * mThreeColumnSize,
                            pos + mThreeColumnSize * 2, i / 3 * mThreeColumnSize + mThreeColumnSize);
                } else {
                    //0 1 2 3 4 5 3%3==0 0 1 2 3%3==0 3 4 5 5%3==0 6 7 8
                    child.layout(pos, i / 3 * mThreeColumnSize,
                            pos + mThreeColumnSize, i / 3 * mThreeColumnSize + mThreeColumnSize);
                    pos = 0;
                }
            } else {
                //1 2 4 5 7 8
                child.layout(pos + mThreeColumnSize, i / 3 * mThreeColumnSize,
                        pos + mThreeColumnSize * 2, i / 3 * mThreeColumnSize + mThreeColumnSize);
                pos += mThreeColumnSize;
            }
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The container size comes from the adapter's count, while the child sizes below use
        // getChildCount; initAdapter keeps the two equal.
        int count = mCommLayoutAdapter.getCount();
        MeetingLog.d("MultiVideoChatLayout", "onmeasure_count: " + count, false, null);
        //获取宽度，类比match_parent
        int width = MeasureSpec.makeMeasureSpec(mScreenWidth, MeasureSpec.EXACTLY);
        // The height is one third of the screen width per row of three, with rounding up. For
        // example, seven items at a width of 1080 give 360 × 3 = 1080.
        int height = MeasureSpec.makeMeasureSpec(mScreenWidth / 3 * ((count + 2) / 3), MeasureSpec.EXACTLY);
        int widthActual = MeasureSpec.makeMeasureSpec(mScreenWidth, MeasureSpec.EXACTLY);
        //能显示4个的宽高紧凑点不要以count计算，或者只写4个大小就行
        if (count <= 4) {
            // Up to four items use the screen width for both sides, whatever the number of rows.
            setMeasuredDimension(width, widthActual);
        } else {
            setMeasuredDimension(width, height);
        }
        //再指定子控件大小
        int sizeActual = MeasureSpec.makeMeasureSpec(mScreenWidth / 3, MeasureSpec.EXACTLY);
        int heightActualMid = MeasureSpec.makeMeasureSpec(mScreenWidth / 3, MeasureSpec.EXACTLY);
        //2x2的大小
        int sizeMid = MeasureSpec.makeMeasureSpec(mScreenWidth / 2, MeasureSpec.EXACTLY);
        int heightMid = MeasureSpec.makeMeasureSpec(mScreenWidth / 2, MeasureSpec.EXACTLY);

        // Children are measured at a third or a half of the screen width, while onLayout places
        // them in the slightly smaller gutter-adjusted cells.
        if (getChildCount() > 4) {
            for (int i = 0; i < getChildCount(); i++) {
                View childView = getChildAt(i);
                childView.measure(sizeActual, heightActualMid);
            }
        } else {
            for (int i = 0; i < getChildCount(); i++) {
                View childView = getChildAt(i);
                childView.measure(sizeMid, heightMid);
            }
        }
    }

    //==================分割，以上为测量和摆放，以下为设置数据=====================


    @Override
    public void onChanged() {

    }

    /**
     * 设置Adapter
     */
    public void setAdapter(CommLayoutAdapter commLayoutAdapter) {
        // Registers this view as the adapter's data listener, then rebuilds the children at once.
        this.mCommLayoutAdapter = commLayoutAdapter;
        mCommLayoutAdapter.setOnDataChangedListener(this);
        initAdapter();
    }

    /**
     * 初始化子控件列表
     */
    private void initAdapter() {
        // Existing children are cleared first so that setting an adapter again does not duplicate
        // tiles. addView throws if a holder's view still has another parent.
        removeAllViews();
        for (int i = 0; i < mCommLayoutAdapter.getCount(); i++) {
            // The view list and the data list are read by the same index, so both must hold at
            // least getCount entries.
            final CommLayoutAdapter.MeetingViewHolder holder = mCommLayoutAdapter.getViewList().get(i);
            final UserInfo bean = mCommLayoutAdapter.getDataList().get(i);
            View childView = holder.itemLayout;
            // 子控件跟随父控件的按下等状态
            childView.setDuplicateParentStateEnabled(true);
            addView(childView);
            if (bean != null) {
                MeetingLog.d(TAG, "initAdapter_isClientCall isClientCall = " + getRoomClient().isClientCall, false, null);
                // In client-call mode, avatar loading is handed to the host's meeting-info
                // callback by pin and appId; otherwise the avatar URL is loaded here.
                if (getRoomClient().isClientCall) {
                    MeetingLog.d(TAG, "initAdapter_isClientCall pin = " + bean.getPin() + " appId = " + bean.getAppId(), false, null);
                    if (getRoomClient().getMeetingInfoInterface() != null) {
                        getRoomClient().getMeetingInfoInterface()
                                .onMemberAvatarLoad(bean.getPin(), bean.getAppId(), holder.userImageView);
                    }
                } else {
                    String avatar = bean.getAvatar();
                    ImageLoaderInterface imageLoader = JDRtcSdk.Sdk().getMeetingImageLoader();
                    // If the meeting loader is missing or the avatar is empty, the general image
                    // loader is used instead, still passing the possibly empty avatar.
                    if (imageLoader == null || TextUtils.isEmpty(avatar)) {
                        imageLoader = JDRtcSdk.Sdk().getImageLoader();
                        if (imageLoader != null) {
                            imageLoader.loadImage(holder.userImageView, avatar);
                        }
                    } else {
                        imageLoader.loadImage(holder.userImageView, avatar);
                    }
                }

                // These holder views are made visible only for non-null users; tiles with a null
                // user keep their previous visibility.
                holder.userImageView.setVisibility(VISIBLE);
                holder.userImageBackground.setVisibility(VISIBLE);
                holder.userItemLoading.setVisibility(VISIBLE);
                holder.subUserItemLoading.setVisibility(VISIBLE);
            }
        }
    }

    public RoomClient getRoomClient () {
        return JDConferenceManager.getInstance(mInstanceId).getRoomClient();
    }

    public void setInstanceId(String instanceId) {
        mInstanceId = instanceId;
    }
}
