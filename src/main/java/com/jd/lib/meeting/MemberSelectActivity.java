/*
 * Shows a searchable list of meeting candidates from the intent's "memberData" extra, with a
 * horizontal strip of chosen members above it. onCreate binds the views first. initData then reads
 * the extras, seeds the strip with preselected members (select state 1 or 3) and builds the full
 * list, and initClick wires the back, confirm and search handlers. The room listener is registered
 * last because getRoomClient looks the client up by the instance id that initData reads. A row
 * click flips the shared UserInfo's selectState between 0 and 1, updates the strip and recomputes
 * the confirm button. A meeting close event finishes the screen.
 */
package com.jd.lib.meeting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jd.lib.avsdk.JDConferenceManager;
import com.jd.lib.avsdk.JDRtcSdk;
import com.jd.lib.avsdk.R;
import com.jd.lib.avsdk.model.UserInfo;
import com.jd.lib.avsdk.sdk.ImageLoaderInterface;
import com.jd.lib.meeting.adapter.MemberSelectAdapter;
import com.jd.lib.meeting.event.MeetingStateInterface;
import com.jd.lib.meeting.model.MemberData;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick meeting members from the list passed in the intent. Confirm returns the picks
 * as a MemberData under "result_list" with RESULT_CODE, which is Activity.RESULT_OK (-1).
 */
public class MemberSelectActivity extends AppCompatActivity implements MeetingStateInterface {
    private final static String TAG = MemberSelectActivity.class.getSimpleName();
    private EditText memberSearchView;
    private RelativeLayout memberSelectBack;
    private Button memberSelectConfirm;
    private RecyclerView memberSelectRecycle;
    private RecyclerView memberShowRecycle;
    private MemberSelectAdapter mMemberSelectAdapter;
    private MemberListAdapter mMemberListAdapter;
    /**
     * Full candidate list from the intent. Search hits hold the same UserInfo objects, so a
     * selectState changed in either list shows in both.
     */
    private List<UserInfo> mAllMemberList;
    /**
     * Current search hits. A row click that finds this non-empty clears it and returns to the full
     * list.
     */
    private List<UserInfo> memberSearchList;
    /**
     * Backing list handed to the strip's adapter, and the list returned on confirm. It is created
     * before initData can return early, so confirm still returns an empty list when there are no
     * candidates.
     */
    private List<UserInfo> mMemberSelectList;
    private static final int REQUEST_CODE = 201; // 请求码
    private static final int RESULT_CODE = RESULT_OK;
    /**
     * Count of preselected members in state 3. Confirm is enabled only while the selection is
     * larger than this count.
     */
    private int mDefaultGraySelectNum = 0;
    private boolean mIsMiddleAdd = false;

    private String mInstanceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_select_activity);

        initStatusBar();
        initView();
        initData();
        initClick();
        // Must come after initData, because getRoomClient resolves the client through mInstanceId,
        // which initData sets.
        getRoomClient().registMeetingStateListener(this);
    }

    private void initStatusBar() {
    }

    /**
     * 选择成员显示
     */

    private void addSelectMember(UserInfo userInfo) {
        mMemberSelectAdapter.addItem(userInfo);
        // Scrolls the strip to its last position so the newly added member is visible.
        memberShowRecycle.scrollToPosition(mMemberSelectAdapter.getItemCount() - 1);
    }

    /**
     * 获取创会时候默认选择的人
     */

    private ArrayList<UserInfo> getDefaultMember(List<UserInfo> list) {

        ArrayList<UserInfo> members = new ArrayList<>();
        for (UserInfo userInfo : list) {
            if (userInfo == null) continue;
            // States 1 and 3 both count as preselected, but only state 3 raises
            // mDefaultGraySelectNum. Example: states [3, 1, 0, 3] return three members and raise
            // the count by 2.
            if (userInfo.getSelectState() == 3 || userInfo.getSelectState() == 1) {
                members.add(userInfo);
                if (userInfo.getSelectState() == 3) {
                    mDefaultGraySelectNum++;
                }
            }
        }
        return members;
    }

    /**
     * 加载事件
     */

    private void initClick() {
        memberSelectBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        memberSelectConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();  //回传数据
                // memberData
                MemberData memberData = new MemberData();
                memberData.setMemberList(mMemberSelectList);
                // The size is sent as a string, e.g. "3", next to the parcelable list.
                intent.putExtra("result_size", "" + mMemberSelectList.size());
                intent.putExtra("result_list", memberData);
                setResult(RESULT_CODE, intent);
                finish();
            }
        });
        memberSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Without the memberData extra, initData leaves this null and creates no list
                // adapter, so typing does nothing.
                if (mAllMemberList == null) return;
                if (s.length() > 0) {
                    // Filters on the trimmed field text rather than s. A match is a case-sensitive
                    // substring of the name.
                    String query = memberSearchView.getText().toString().trim();
                    memberSearchList = new ArrayList<>();
                    for (UserInfo userInfo : mAllMemberList) {
                        if (userInfo.getName().contains(query)) {
                            memberSearchList.add(userInfo);
                        }

                        mMemberListAdapter = new MemberListAdapter(MemberSelectActivity.this, memberSearchList);
                        memberSelectRecycle.setAdapter(mMemberListAdapter);
                        mMemberListAdapter.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick() {
                                memberSelectItemClick();
                            }
                        });
                    }
                } else {

                    // Empty text restores the full list with a fresh adapter and click listener.
                    mMemberListAdapter = new MemberListAdapter(MemberSelectActivity.this, mAllMemberList);
                    memberSelectRecycle.setAdapter(mMemberListAdapter);
                    mMemberListAdapter.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick() {
                            memberSelectItemClick();
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
    }

    /**
     * 加载数据
     */

    private void initData() {
        if (getIntent().hasExtra("memberData")) {
            MemberData memberData = getIntent().getParcelableExtra("memberData");
            if (memberData != null) {
                mAllMemberList = memberData.memberList;// 所有用户
            }
        }
        if (getIntent().hasExtra("isMiddleAdd")) {
            //是否是中途添加成员
            boolean isMiddleAdd = getIntent().getBooleanExtra("isMiddleAdd", false);
            if (isMiddleAdd) mIsMiddleAdd = isMiddleAdd;
        }

        // Without this extra mInstanceId stays null, and getRoomClient passes null to
        // JDConferenceManager.getInstance.
        if (getIntent().hasExtra("INSTANCE_ID"))
            mInstanceId = getIntent().getStringExtra("INSTANCE_ID");

        mMemberSelectList = new ArrayList<>();
        // With no candidates, neither adapter is created and the confirm button keeps its layout
        // defaults.
        if (mAllMemberList == null) return;
        ArrayList<UserInfo> defaultMember = getDefaultMember(mAllMemberList);// 默认已经加入
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // The chosen-member strip scrolls horizontally.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mMemberSelectAdapter = new MemberSelectAdapter(this, mMemberSelectList, memberShowRecycle);
        memberShowRecycle.setLayoutManager(linearLayoutManager);
        memberShowRecycle.setAdapter(mMemberSelectAdapter);
        if (defaultMember != null) {
            for (UserInfo userInfo : defaultMember) {
                mMemberSelectAdapter.addItem(userInfo);

            }
        }

        LinearLayoutManager userListManager = new LinearLayoutManager(this);
        memberSelectRecycle.setLayoutManager(userListManager);
        mMemberListAdapter = new MemberListAdapter(this, mAllMemberList);
        memberSelectRecycle.setAdapter(mMemberListAdapter);
        mMemberListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick() {
                memberSelectItemClick();
            }
        });
        // Same rule as memberSelectItemClick: the label shows the selection size, and the button
        // is grayed and disabled while size <= mDefaultGraySelectNum.
        if (mMemberSelectList != null) {
            memberSelectConfirm.setText("确定(" + mMemberSelectList.size() + ")");
            memberSelectConfirm.setVisibility(View.VISIBLE);
            if (mMemberSelectList.size() <= mDefaultGraySelectNum) {
                memberSelectConfirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.meeting_select_confirm_gray));
                memberSelectConfirm.setEnabled(false);
                memberSelectConfirm.setClickable(false);
            } else {
                memberSelectConfirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.meeting_select_confirm));
                memberSelectConfirm.setEnabled(true);
                memberSelectConfirm.setClickable(true);
            }
        } else {
            memberSelectConfirm.setVisibility(View.GONE);
        }

    }

    /**
     * 初始化view数据
     */

    private void initView() {
        memberSelectBack = findViewById(R.id.member_select_back);
        memberSelectConfirm = findViewById(R.id.member_select_confirm);
        memberSelectRecycle = findViewById(R.id.member_select_list);
        memberShowRecycle = findViewById(R.id.member_select_show_list);
        memberSearchView = findViewById(R.id.member_select_search);
    }

    private void memberSelectItemClick() {
        if (mMemberSelectList == null) return;
        mMemberSelectList.size();
        // Runs after each row click to redraw the confirm button. Example: with 2 locked members,
        // a selection of 2 shows 确定(2) disabled, while a selection of 3 shows 确定(3) enabled.
        memberSelectConfirm.setText("确定(" + mMemberSelectList.size() + ")");
        memberSelectConfirm.setVisibility(View.VISIBLE);
        if (mMemberSelectList.size() <= mDefaultGraySelectNum) {
            memberSelectConfirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.meeting_select_confirm_gray));
            memberSelectConfirm.setEnabled(false);
            memberSelectConfirm.setClickable(false);
        } else {
            memberSelectConfirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.meeting_select_confirm));
            memberSelectConfirm.setEnabled(true);
            memberSelectConfirm.setClickable(true);
        }
    }

    /**
     * Fired by a row after it has changed the selection; used to refresh the confirm button.
     */
    interface OnItemClickListener {
        void onItemClick();
    }

    /**
     * Adapter over either the full list or the search hits. Rows bind directly to the shared
     * UserInfo objects and toggle their selectState in place.
     */
    public class MemberListAdapter extends RecyclerView.Adapter<ViewHolder> {
        private Context context;
        private OnItemClickListener onItemClickListener;
        private List<UserInfo> list = new ArrayList<>();

        public MemberListAdapter(Context context, List<UserInfo> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.onItemClickListener = listener;
        }

        @Override
        public void onBindViewHolder(final @NonNull ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
            final UserInfo memberViewEntity = list.get(position);
            // Holders are not recycled, so each bound row keeps its own click listener, which
            // captured this position and entity.
            viewHolder.setIsRecyclable(false);
            // State 0 shows an empty box, 1 a checked box, and 3 or 4 a gray box. Any other value
            // leaves the image as inflated.
            if (memberViewEntity.getSelectState() == 0) {
                viewHolder.checkImage.setImageResource(R.drawable.meeting_checkbox_normal);
            } else if (memberViewEntity.getSelectState() == 1) {
                viewHolder.checkImage.setImageResource(R.drawable.meeting_checkbox_pressed);
            } else if (memberViewEntity.getSelectState() == 3 || memberViewEntity.getSelectState() == 4) {
                viewHolder.checkImage.setImageResource(R.drawable.meeting_checkbox_gray);
            }
            String avatar = memberViewEntity.getAvatar();
            // The meeting loader is used only when it exists and the avatar is non-empty.
            // Otherwise the general loader gets the avatar, even an empty one.
            ImageLoaderInterface meetingImageLoader = JDRtcSdk.Sdk().getMeetingImageLoader();
            if (meetingImageLoader != null && !TextUtils.isEmpty(avatar)) {
                meetingImageLoader.loadImage(viewHolder.imageView, avatar);
            } else {
                ImageLoaderInterface imageLoaderInterface = JDRtcSdk.Sdk().getImageLoader();
                if (imageLoaderInterface != null) imageLoaderInterface.loadImage(viewHolder.imageView, avatar);
            }
            viewHolder.textView.setText(memberViewEntity.getName());
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only states 0 and 1 toggle. A tap on state 3 or 4 changes nothing here, but
                    // still runs the search reset and the callback below.
                    if (memberViewEntity.selectState == 0) {
                        memberViewEntity.selectState = 1;
                        viewHolder.checkImage.setImageResource(R.drawable.meeting_checkbox_pressed);
                        addSelectMember(list.get(position));
                    } else if (memberViewEntity.selectState == 1) {
                        memberViewEntity.selectState = 0;
                        viewHolder.checkImage.setImageResource(R.drawable.meeting_checkbox_normal);
                        removeSelectMember(list.get(position));
                    }
                    // A tap while search results are shown clears them, swaps back to the full
                    // list and empties the field. Emptying the field also fires onTextChanged,
                    // which installs another full-list adapter with the click listener.
                    if (memberSearchList != null && memberSearchList.size() > 0) {
                        memberSearchList.clear();
                        mMemberListAdapter = new MemberListAdapter(MemberSelectActivity.this, mAllMemberList);
                        memberSelectRecycle.setAdapter(mMemberListAdapter);
                        memberSearchView.setText("");
                    }

                    // Uses the tapped adapter's own listener, so the confirm refresh still runs
                    // after a new adapter was installed above.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick();
                    }
                }
            });
            // The first row hides its divider.
            if (position == 0) {
                viewHolder.divider.setVisibility(View.GONE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Inflating with a null parent means layout_ attributes on the item's root view are
            // not applied.
            View view = LayoutInflater.from(context).inflate(R.layout.member_list_item, null);
            return new ViewHolder(view);
        }
    }

    private void removeSelectMember(UserInfo userInfo) {
        mMemberSelectAdapter.removeItem(userInfo);
    }

    @Override
    public void startMeeting() {

    }

    @Override
    public void onTimeCallback(String timeCallBackStr) {

    }

    @Override
    public void closeMeeting(boolean fromRemoved) {
        Log.d(TAG, "MemberSelectActivity_closeMeeting fromRemove : " + fromRemoved
                + " , isFinishing : " + isFinishing());
        // Skips finish when the screen is already finishing, for example when the user closed it
        // as the meeting ended.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void joinVideoSuccess() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters through the same instance id used at registration.
        getRoomClient().unRegistMeetingStateListener(this);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout itemLayout;
        TextView textView;
        ImageView imageView;
        ImageView checkImage;
        View divider;

        public ViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.item_layout);
            textView = itemView.findViewById(R.id.textview);
            imageView = itemView.findViewById(R.id.imageview);
            checkImage = itemView.findViewById(R.id.check_image);
            divider = itemView.findViewById(R.id.divider);

        }
    }

    /**
     * Resolves the client on every call from the conference instance for mInstanceId. Before
     * initData sets it, that id is null.
     */
    public RoomClient getRoomClient(){
        return JDConferenceManager.getInstance(mInstanceId).getRoomClient();
    }
}
