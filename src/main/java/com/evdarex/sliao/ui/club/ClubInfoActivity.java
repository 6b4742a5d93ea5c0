/*
 * Screen that shows one club's details and lets the current user change them according to their
 * role: 0 ordinary member, 1 manager, 2 owner. onResume calls getGroupDetail, which loads the
 * club. renderingView stores the result, reads the mute option from the IM SDK and works out the
 * role from the user's own id. doComplete then fills the rows and the member grid and locks the
 * rows that role may not edit. Row clicks open editor screens or pickers. Their results come back
 * through onActivityResult, and the next onResume reloads everything.
 */
package com.evdarex.sliao.ui.club;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.repository.IMRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.UserRepository;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.datacenter.repository.beans.GiftShopItemBean;
import com.evdarex.datacenter.repository.beans.GroupDetailBean;
import com.evdarex.datacenter.repository.beans.UploadFileInfoBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.club.home.widget.clubllist.ClubListManager;
import com.evdarex.sliao.ui.widget.BlackCustomDialog;
import com.evdarex.sliao.ui.widget.ClubDescDialog;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.sliao.ui.widget.IosLikeToggleButton;
import com.evdarex.sliao.ui.widget.TaskPopup;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.GlideEngine;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SizeUtils;
import com.evdarex.uikit.util.ThrottleClickListener;

import es.dmoral.toasty.Toasty;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import static com.uber.autodispose.AutoDispose.autoDisposable;
import static com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from;

//俱乐部信息
public class ClubInfoActivity extends BaseActivity implements ThrottleClickListener {
    /**
     * Extra keys: the club id is read from the launching intent, and the other keys are read from
     * the data returned by the name, description and red packet editor screens.
     */
    public static final String EXT_CLUB_ID = "clubId";
    public static final String EXT_CLUB_NAME = "clubName";
    public static final String EXT_CLUB_DESC = "clubDesc";
    public static final String EXT_CLUB_GIFT = "clubGift";
    public static final String EXT_CLUB_GIFT_NUM = "clubGiftNum";
    public static final String EXT_CLUB_RED_NUM = "clubRedNum";
    public static final String EXT_CLUB_RED_DESC = "clubRedDesc";
    /**
     * Each code serves as both the request code and the result code that onActivityResult expects
     * back, so a result only counts when both numbers match.
     */
    public static final int CODE_CLUB_NAME = 1000;
    public static final int CODE_CLUB_DESC = 1001;
    public static final int CODE_CLUB_GIFT = 1002;
    /**
     * Tag built from the class name, so the description dialog can be found again in the fragment
     * manager and is never shown twice.
     */
    private static final String FRAGMENT_TAG_PREFIX = ClubInfoActivity.class.getSimpleName() + "_";
    private static final String FRAGMENT_TAG_DESC = FRAGMENT_TAG_PREFIX + "desc";

    private CustomActionBar mActionbar;
    private RecyclerView mRvClubMember;

    private LinearLayout mLlPortrait;
    private ImageView mIvPortrait;
    private LinearLayout mLlClubName;
    private TextView mTvClubName;
    private LinearLayout mLlClubDesc;
    private TextView mTvClubDesc;
    private LinearLayout mLlSecretary;
    private LinearLayout mLlRedPacketSendTime;
    private TextView mTvRedPacketSendTime;
    private LinearLayout mLlRedPacketGiftNum;
    private ImageView mIvGift;
    private TextView mTvRedPacketGiftNum;
    private LinearLayout mLlTask;
    private TextView mTvTask;
    private IosLikeToggleButton mToggleBtnNotDisturb;
    private IosLikeToggleButton mToggleBtnMemberHide;
    private LinearLayout mLlPrivacy;
    private Button mBtnJoinClub;
    private LinearLayout mLlMoreMembers;


    /**
     * Grid adapter for the member tiles. For managers and owners, the last two entries may be null
     * placeholders drawn as the add and delete tiles.
     */
    private BaseQuickAdapter<TUser, BaseViewHolder> mMemberAdapter;

    private ImageView mIvPortraitArrow;
    private ImageView mIvClubNameArrow;
    private ImageView mIvRedPacketSendTimeArrow;
    private ImageView mIvRedPacketGiftNumArrow;

    /**
     * Created lazily on the first tap of the task row, then reused.
     */
    private TaskPopup mTaskPopup;
    /**
     * Own user id, filled when renderingView gets the self user info, and passed to the member
     * list screens.
     */
    private long selfId;
    /**
     * Last send time chosen in the picker, as "HH:mm" text.
     */
    private String time;
    /**
     * Red packet description returned by the red packet screen. It stays null until that screen
     * returns, and modifySendTime sends whatever it holds.
     */
    private String giftDesc;
    /**
     * Hour and minute parsed from the time field, in the form the red packet request takes.
     */
    private int hour;
    private int minute;
    /**
     * Name and bytes of the cropped portrait that picSelector last uploaded.
     */
    private UploadFileInfoBean uploadFileInfoBean;
    /**
     * Gift name and counts returned by the red packet screen. They are used here only to rebuild
     * the gift label.
     */
    private String giftName;
    private String giftNum;
    private String packetNum;
    private long clubId;
    private String clubName;
    private String clubDesc;
    /**
     * Role of the current user in this club: 0 member, 1 manager, 2 owner. It stays 0 until the
     * self info has loaded.
     */
    private int type = 0;
    /**
     * Last loaded club details. It is null until the first load succeeds, and onThrottleClick
     * ignores the edit rows until then.
     */
    private GroupDetailBean groupDetailBean;


    /**
     * Builds the extras this screen needs. Only the club id is required.
     */
    public static Bundle createBundle(long clubId) {
        Bundle bundle = new Bundle();
        bundle.putLong(EXT_CLUB_ID, clubId);
        return bundle;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // Objects.requireNonNull throws if the activity was started with no extras at all. A
        // missing key alone gives getLong's default of 0.
        clubId = Objects.requireNonNull(getIntent().getExtras()).getLong(EXT_CLUB_ID);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_club_info;
    }

    @Override
    protected void initView() {
        super.initView();

        mActionbar = (CustomActionBar) findViewById(R.id.actionbar);
        mRvClubMember = (RecyclerView) findViewById(R.id.rv_club_member);
        mLlPortrait = (LinearLayout) findViewById(R.id.ll_portrait);
        mIvPortrait = (ImageView) findViewById(R.id.iv_portrait);
        mLlClubName = (LinearLayout) findViewById(R.id.ll_club_name);
        mTvClubName = (TextView) findViewById(R.id.tv_club_name);
        mLlClubDesc = (LinearLayout) findViewById(R.id.ll_club_desc);
        mTvClubDesc = (TextView) findViewById(R.id.tv_club_desc);
        mLlSecretary = (LinearLayout) findViewById(R.id.ll_secretary);
        mLlRedPacketSendTime = (LinearLayout) findViewById(R.id.ll_red_packet_send_time);
        mTvRedPacketSendTime = (TextView) findViewById(R.id.tv_red_packet_send_time);
        mLlRedPacketGiftNum = (LinearLayout) findViewById(R.id.ll_red_packet_gift_num);
        mIvGift = (ImageView) findViewById(R.id.iv_gift);
        mTvRedPacketGiftNum = (TextView) findViewById(R.id.tv_red_packet_gift_num);
        mLlTask = (LinearLayout) findViewById(R.id.ll_task);
        mTvTask = (TextView) findViewById(R.id.tv_task);
        mToggleBtnNotDisturb = (IosLikeToggleButton) findViewById(R.id.toggle_btn_not_disturb);
        mToggleBtnMemberHide = (IosLikeToggleButton) findViewById(R.id.toggle_btn_member_hide);
        mBtnJoinClub = (Button) findViewById(R.id.btn_join_club);
        mLlPrivacy = (LinearLayout) findViewById(R.id.ll_privacy);
        mIvPortraitArrow = (ImageView) findViewById(R.id.iv_portrait_arrow);
        mIvClubNameArrow = (ImageView) findViewById(R.id.iv_club_name_arrow);
        mIvRedPacketSendTimeArrow = (ImageView) findViewById(R.id.iv_red_packet_send_time_arrow);
        mIvRedPacketGiftNumArrow = (ImageView) findViewById(R.id.iv_red_packet_gift_num_arrow);
        mLlMoreMembers = (LinearLayout) findViewById(R.id.ll_more_members);

        // Every row is wired to onThrottleClick. Rows that a role may not use are made unclickable
        // or hidden later, in doComplete.
        mLlPortrait.setOnClickListener(this);
        mLlClubName.setOnClickListener(this);
        mLlClubDesc.setOnClickListener(this);
        mLlSecretary.setOnClickListener(this);
        mLlRedPacketSendTime.setOnClickListener(this);
        mLlRedPacketGiftNum.setOnClickListener(this);
        mLlTask.setOnClickListener(this);
        mLlPortrait.setOnClickListener(this);
        mLlPrivacy.setOnClickListener(this);
        mBtnJoinClub.setOnClickListener(this);
        mLlMoreMembers.setOnClickListener(this);

        // The action bar icon opens the club hall for the same club id.
        mActionbar.setStyle(getString(R.string.app_club_info_title), R.mipmap.app_club_info_icon, (v) -> {
            //俱乐部大厅
            RouterUtil.getInstance().toClubHome(ClubInfoActivity.this, clubId);
        });

        // Mute switch. It needs the IM group id from the loaded details, so taps made before the
        // first load are ignored.
        mToggleBtnNotDisturb.setOnToggleChanged((on) -> {
            if (groupDetailBean == null) {
                return;
            }
            // Switching on asks the IM SDK for receive option 2. Switching off asks for 0. On
            // failure the switch is put back to its previous state, so it keeps matching the
            // server.
            if (on) {
                //打开消息免打扰（2：接收消息但不提醒）
                V2TIMManager.getGroupManager().setReceiveMessageOpt(groupDetailBean.getImId(), 2, new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                        Toasty.normal(ClubInfoActivity.this, "打开消息免打扰").show();
                    }

                    @Override
                    public void onError(int code, String desc) {
                        Toasty.normal(ClubInfoActivity.this, desc).show();
                        // Request to mute failed, so the switch goes back to off.
                        mToggleBtnNotDisturb.setToggleOff();
                    }
                });
            } else {
                //关闭消息免打扰（0：正常接收消息）
                V2TIMManager.getGroupManager().setReceiveMessageOpt(groupDetailBean.getImId(), 0, new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                        //关闭消息免打扰
                        Toasty.normal(ClubInfoActivity.this, "关闭消息免打扰").show();
                    }

                    @Override
                    public void onError(int code, String desc) {
                        Toasty.normal(ClubInfoActivity.this, desc).show();
                        // Request to unmute failed, so the switch goes back to on.
                        mToggleBtnNotDisturb.setToggleOn();
                    }
                });
            }
        });
        // Privacy switch. Only the privacy flag, in the sixth argument, is filled in the modify
        // call; the other slots are null. The result is observed on the main thread so the toast
        // can show, and it is disposed with the activity lifecycle.
        mToggleBtnMemberHide.setOnToggleChanged((on) -> IMRepository.getInstance()
                .modifyGroupInfo(clubId, null, null, null, null, on, null)
                .observeOn(AndroidSchedulers.mainThread())
                .as(autoDisposable(from(this)))
                .subscribe((optional) -> Toasty.normal(this, on ? "打开隐私模式" : "关闭隐私模式").show(), e -> CommonUtil.toastThrowable(this, e)));
    }

    @Override
    protected void initAfterView() {
        super.initAfterView();
        // Sets up the five-column member grid and its adapter, which doComplete fills through
        // setList.
        initRv();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made in the editor screens opened from here,
        // such as the name, description, task or red packet.
        getGroupDetail();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void getGroupDetail() {
        // Fetches the club details by club id and passes them to renderingView on the main thread.
        // Errors are shown as a toast.
        IMRepository.getInstance().getGroupDetail(clubId)
                .observeOn(AndroidSchedulers.mainThread())
                .as(autoDisposable(from(ClubInfoActivity.this)))
                .subscribe(this::renderingView, e -> CommonUtil.toastThrowable(ClubInfoActivity.this, e));
    }

    /**
     * 0 普通成员
     * 1 群管理员
     * 2 群主
     */
    @SuppressLint("SetTextI18n")
    private void renderingView(GroupDetailBean groupDetailBean) {
        // Stored first, so the click handlers and the mute switch can use the details even while
        // the async steps below are still running.
        this.groupDetailBean = groupDetailBean;
        // Asks the IM SDK for the group's receive option. Option 0 means normal delivery and turns
        // the mute switch off; any other value turns it on.
        V2TIMManager.getGroupManager().getGroupsInfo(Collections.singletonList(String.valueOf(groupDetailBean.getImId())), new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {
                if (v2TIMGroupInfoResults.get(0).getGroupInfo().getRecvOpt() == 0) {
                    mToggleBtnNotDisturb.setToggleOff();
                } else {
                    mToggleBtnNotDisturb.setToggleOn();
                }
            }

            @Override
            public void onError(int i, String s) {
                Toasty.normal(ClubInfoActivity.this, s).show();
            }
        });
        // The role check needs the current user's id, so the rest of the rendering waits for the
        // self info, which may come from local storage.
        SelfRepository.getInstance().getSelfUserInfoPreferLocal()
                .observeOn(AndroidSchedulers.mainThread())
                .as(autoDisposable(from(ClubInfoActivity.this)))
                .subscribe(selfResult -> {
                    selfId = selfResult.getUserId();
                    //0，普通成员，1，管理员，2，群主
                    type = 0;
                    for (int i = 0; i < groupDetailBean.getManagerIds().length; i++) {
                        if (groupDetailBean.getManagerIds()[i] == selfId) {
                            type = 1;
                            break;
                        }
                    }
                    if (selfId == groupDetailBean.getOwner().getUserId()) {
                        type = 2;
                    }
                    // Runs only after the role is known, because every branch below depends on
                    // type.
                    doComplete();
                }, e -> CommonUtil.toastThrowable(ClubInfoActivity.this, e));
    }

    private void doComplete() {
        // Member list from the details. The manager and owner branches append null placeholders to
        // it for the add and delete tiles.
        List<TUser> members = groupDetailBean.getMembers();
        // Ordinary members get read-only rows: edit arrows hidden, edit rows unclickable, and the
        // secretary, task and privacy rows removed. The "more members" link appears only above 20
        // members.
        if (type == 0) {
            //普通成员不可修改俱乐部信息
            if (groupDetailBean.getMemberNum() > 20) {
                mLlMoreMembers.setVisibility(View.VISIBLE);
            } else {
                mLlMoreMembers.setVisibility(View.GONE);
            }
            mLlPortrait.setClickable(false);
            mIvPortraitArrow.setVisibility(View.GONE);
            mLlClubName.setClickable(false);
            mIvClubNameArrow.setVisibility(View.GONE);
            mLlRedPacketSendTime.setClickable(false);
            mIvRedPacketSendTimeArrow.setVisibility(View.GONE);
            mLlRedPacketGiftNum.setClickable(false);
            mIvRedPacketGiftNumArrow.setVisibility(View.GONE);
            mLlSecretary.setVisibility(View.GONE);
            mLlTask.setVisibility(View.GONE);
            mLlPrivacy.setVisibility(View.GONE);
            mMemberAdapter.setList(members);
            mBtnJoinClub.setText("退出俱乐部");
        } else if (type == 1) {
            // Managers can edit the portrait, name, description, task and privacy, but not the red
            // packet. With fewer than 19 members, two null placeholders are appended and no "more"
            // link is needed. Example: 5 members become 7 entries, and entries 5 and 6 are drawn
            // as the add and delete tiles.
            if (groupDetailBean.getMemberNum() < 19) {
                members.addAll(Arrays.asList(null, null));
                mLlMoreMembers.setVisibility(View.GONE);
            } else if (groupDetailBean.getMemberNum() == 19) {
                List<TUser> temp = new ArrayList<>();
                temp.add(null);
                members.addAll(temp);
                mLlMoreMembers.setVisibility(View.VISIBLE);
            } else {
                mLlMoreMembers.setVisibility(View.VISIBLE);
            }
            // Managers cannot open the secretary list or change the red packet row.
            mLlSecretary.setVisibility(View.GONE);
            mLlRedPacketSendTime.setClickable(false);
            mIvRedPacketSendTimeArrow.setVisibility(View.GONE);
            mLlRedPacketGiftNum.setClickable(false);
            mIvRedPacketGiftNumArrow.setVisibility(View.GONE);
            mMemberAdapter.setList(members);
            mBtnJoinClub.setText("退出俱乐部");
        } else if (type == 2) {
            // The owner keeps every row editable, and the member placeholders follow the same
            // 19-member thresholds as for managers. The bottom button dissolves the club instead
            // of leaving it.
            if (groupDetailBean.getMemberNum() < 19) {
                members.addAll(Arrays.asList(null, null));
                mLlMoreMembers.setVisibility(View.GONE);
            } else if (groupDetailBean.getMemberNum() == 19) {
                members.add(null);
                mLlMoreMembers.setVisibility(View.VISIBLE);
            } else {
                mLlMoreMembers.setVisibility(View.VISIBLE);
            }
            mMemberAdapter.setList(members);
            mBtnJoinClub.setText("解散俱乐部");
        }
        // Club portrait with 17dp rounded corners, falling back to the default club image.
        ImageUtil.getInstance().loadRoundImage(this, groupDetailBean.getGroupPic(), mIvPortrait, SizeUtils.dp2px(17), R.mipmap.app_default_club);
        mTvClubName.setText(groupDetailBean.getGroupName());
        mTvClubDesc.setText(groupDetailBean.getDesc());
        GroupDetailBean.RedPacketDetailBean packet = groupDetailBean.getPacket();
        // Keeps only the first two colon-separated parts of the send time, so "20:30:00" shows as
        // "20:30". If there are fewer than two parts, the index access throws and the raw string
        // is shown instead.
        try {
            String[] times = packet.getSendTime().split(":");
            mTvRedPacketSendTime.setText(String.format(Locale.getDefault(), "%s:%s", times[0], times[1]));
        }catch (Exception e){
            e.printStackTrace();
            mTvRedPacketSendTime.setText(packet.getSendTime());
        }
        // Gift icon and the label "name x count" for the red packet gift, for example "Rose x10".
        ImageUtil.getInstance().loadImage(this, groupDetailBean.getPacket().getGiftIcon(), mIvGift, 0);
        mTvRedPacketGiftNum.setText(String.format(Locale.getDefault(),"%sx%s", groupDetailBean.getPacket().getGiftName(), groupDetailBean.getPacket().getGiftNum()));
        // Arrange type 0 is shown as system-issued tasks; any other value is shown as custom.
        if (groupDetailBean.getTask().getArrangeType() == 0) {
            mTvTask.setText("系统发放");
        } else {
            mTvTask.setText("自定义");
        }
        // The privacy switch shows the server value on every load.
        if (groupDetailBean.isPrivateMode()) {
            mToggleBtnMemberHide.setToggleOn();
        } else {
            mToggleBtnMemberHide.setToggleOff();
        }
    }

    @Override
    public void onThrottleClick(View view) {
        // Every row except the join/leave button needs the loaded details. That button works
        // before loading, and then type is still 0, so it offers leaving.
        if (groupDetailBean == null && view.getId() != R.id.btn_join_club) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_join_club:
                //点击按钮
                clickBtn();
                break;
            case R.id.ll_club_desc:
                //更改俱乐部描述
                modifyClubDesc();
                break;
            case R.id.ll_club_name:
                // Name editing happens in a separate screen, which returns the new name with
                // result code CODE_CLUB_NAME.
                Intent intent1 = new Intent(this, ModifyClubNameActivity.class);
                intent1.putExtras(ModifyClubNameActivity.createBundle(clubId, groupDetailBean.getGroupName()));
                startActivityForResult(intent1, CODE_CLUB_NAME);
                break;
            case R.id.ll_more_members:
                // With 20 or fewer members, the list is cut to the first getMemberNum entries, so
                // any null placeholders at the end are not passed on.
                RouterUtil.getInstance().toClubMembers(ClubInfoActivity.this, 0
                        , new ArrayList<>(groupDetailBean.getMemberNum() > 20 ? groupDetailBean.getMembers() : groupDetailBean.getMembers().subList(0, groupDetailBean.getMemberNum()))
                        , selfId, clubId, type, groupDetailBean.getManagerIds());
                break;
            case R.id.ll_portrait:
                // Opens the gallery to replace the club portrait. The upload itself happens in the
                // picker callback.
                picSelector();
                break;
            case R.id.ll_red_packet_gift_num:
                //红包设置
                Intent intent = new Intent(this, ClubRedSetttingActivity.class);
                // The red packet screen gets only the club id and returns the chosen gift and
                // counts with result code CODE_CLUB_GIFT.
                intent.putExtras(ClubRedSetttingActivity.createBundle(clubId));
                startActivityForResult(intent, CODE_CLUB_GIFT);
                break;
            case R.id.ll_red_packet_send_time:
                // The boolean array selects year, month, day, hour, minute and second columns, so
                // only the hour and minute wheels are shown. The picked date is turned into
                // milliseconds for modifySendTime.
                TimePickerView timePickerView = new TimePickerBuilder(this, (date, v) ->
                        modifySendTime(TimeUtils.date2Millis(date))).setType(new boolean[]{false, false, false, true, true, false}).build();
                timePickerView.show();
                break;
            case R.id.ll_secretary:
                searchSecretary();
                break;
            case R.id.ll_task:
                // With system-issued tasks, a popup lets the user choose system or custom. With
                // custom tasks, the custom task editor opens with the existing task.
                if (groupDetailBean.getTask().getArrangeType() == 0) {
                    toTaskPupShow();
                } else {
                    RouterUtil.getInstance().toCustomTask(this, clubId, groupDetailBean.getTask());
                }
                break;
            default:
                break;
        }
    }

    private void searchSecretary() {
        List<Long> userIds = new ArrayList<>();
        // Copies the primitive manager id array into a List<Long> for the user lookup.
        for (long managerId : groupDetailBean.getManagerIds()) {
            userIds.add(managerId);
        }
        UserRepository.getInstance().getUserInfosPreferLocal(userIds).observeOn(AndroidSchedulers.mainThread())
                .as(autoDisposable(from(this)))
                .subscribe(users -> {
                    // Opens the member list screen with mode 1 and only the managers' user
                    // records, instead of the mode 0 full list used elsewhere.
                    RouterUtil.getInstance().toClubMembers(ClubInfoActivity.this, 1, (ArrayList<TUser>) users, selfId, clubId, type, groupDetailBean.getManagerIds());
                }, e -> CommonUtil.toastThrowable(ClubInfoActivity.this, e));
    }

    private void modifyClubDesc() {
        // Ordinary members only see the description in a dialog. Managers and owners go to the
        // editor with the current text, and a null description is sent as an empty string.
        if (type == 0) {
            showClubDesc();
        } else {
            RouterUtil.getInstance().toClubModifyDesc(this, clubId, groupDetailBean.getDesc() == null ? "" : groupDetailBean.getDesc(), CODE_CLUB_DESC);
        }
    }

    private void clickBtn() {
        BlackCustomDialog dialog = new BlackCustomDialog(this);
        // The owner dissolves the club; everyone else leaves it. Both paths confirm first, and on
        // success they refresh the cached club list, report CODE_EXIT_GROUP to the caller and
        // close this screen.
        if (type == 2) {
            dialog.setTitleText(getString(R.string.app_club_info_dismiss_club));
            dialog.setContentText(getString(R.string.app_club_info_srue_dismiss_club));
            dialog.setListener(new BlackCustomDialog.CacheDialogListener() {
                @Override
                public void onCancel() {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm() {
                    // Runs only after confirmation. On failure the dialog stays open and a toast
                    // shows the error.
                    IMRepository.getInstance().dismissGroup(clubId)
                            .observeOn(AndroidSchedulers.mainThread())
                            .as(autoDisposable(from(ClubInfoActivity.this)))
                            .subscribe(optional -> {
                                // Refreshes the shared club list so the dissolved club disappears
                                // from it.
                                ClubListManager.getInstance().refreshClubListSimple();
                                Intent retIntent = new Intent();
                                // The result code tells the chat screen that opened this one that
                                // the user is no longer in the group.
                                setResult(ClubChatActivity.CODE_EXIT_GROUP, retIntent);
                                dialog.dismiss();
                                finish();
                            }, e -> {
                                CommonUtil.toastThrowable(ClubInfoActivity.this, e);
                            });
                }
            });
        } else {
            dialog.setTitleText("退出俱乐部");
            dialog.setContentText("是否退出俱乐部");
            dialog.setListener(new BlackCustomDialog.CacheDialogListener() {
                @Override
                public void onCancel() {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm() {
                    //先退出
                    IMRepository.getInstance().exitGroup(clubId).observeOn(AndroidSchedulers.mainThread())
                            .as(autoDisposable(from(ClubInfoActivity.this)))
                            .subscribe(optional -> {
                                // Same cleanup as for dissolving, so the club list and the caller
                                // see that the user has left.
                                ClubListManager.getInstance().refreshClubListSimple();
                                Intent retIntent = new Intent();
                                setResult(ClubChatActivity.CODE_EXIT_GROUP, retIntent);
                                dialog.dismiss();
                                finish();
                            }, e -> {
                                CommonUtil.toastThrowable(ClubInfoActivity.this, e);
                            });
                }
            });
        }
        // The dialog is shown only after one of the two listeners has been attached.
        dialog.show();
    }

    private void initRv() {
        // Five tiles per row.
        GridLayoutManager manager = new GridLayoutManager(this, 5);
        mRvClubMember.setLayoutManager(manager);
        (mMemberAdapter = new BaseQuickAdapter<TUser, BaseViewHolder>(R.layout.app_item_family_details_members) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, TUser tUser) {
                // Ordinary members see only avatars and nicknames. For other roles the last two
                // positions are drawn as the add and delete icons, because doComplete appends null
                // placeholders there. Their tUser is null, so it must not be read.
                if (type == 0) {
                    ImageUtil.getInstance().loadRoundImage(ClubInfoActivity.this, tUser.getPortrait(), holder.getView(R.id.iv_member_avatar), SizeUtils.dp2px(22), R.mipmap.app_tx_moren);
                    holder.setText(R.id.tv_member_name, tUser.getNickName());
                } else {
                    // Second to last entry: the add tile, with no name.
                    if (holder.getLayoutPosition() == mMemberAdapter.getData().size() - 2) {
                        ImageUtil.getInstance().loadImageLocal(ClubInfoActivity.this, R.mipmap.app_club_info_add, holder.getView(R.id.iv_member_avatar));
                        holder.setText(R.id.tv_member_name, "");
                    } else if (holder.getLayoutPosition() == mMemberAdapter.getData().size() - 1) {
                        ImageUtil.getInstance().loadImageLocal(ClubInfoActivity.this, R.mipmap.app_club_info_delete, holder.getView(R.id.iv_member_avatar));
                        holder.setText(R.id.tv_member_name, "");
                    } else {
                        ImageUtil.getInstance().loadRoundImage(ClubInfoActivity.this, tUser.getPortrait(), holder.getView(R.id.iv_member_avatar), SizeUtils.dp2px(22), R.mipmap.app_tx_moren);
                        holder.setText(R.id.tv_member_name, tUser.getNickName());
                    }

                }
            }
        }).addChildClickViewIds(R.id.ll_family_member);
        // Tile clicks follow the same layout: the add tile opens the follow list to invite people
        // into this club, the delete tile opens the full member list for removal, and any other
        // tile opens that user's home page.
        mMemberAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            int viewId = view.getId();
            if (viewId == R.id.ll_family_member) {
                if (type == 0) {
                    RouterUtil.getInstance().toUserHomeActivity(ClubInfoActivity.this, mMemberAdapter.getData().get(position).getUserId());
                } else {
                    if (position == mMemberAdapter.getData().size() - 2) {
                        RouterUtil.getInstance().toMyAttention(ClubInfoActivity.this,clubId);
                    } else if (position == mMemberAdapter.getData().size() - 1) {
                        // Same list as the "more members" row, cut to getMemberNum entries when
                        // there are 20 or fewer, so the placeholders are not passed on.
                        RouterUtil.getInstance().toClubMembers(ClubInfoActivity.this, 0
                                , new ArrayList<>(groupDetailBean.getMemberNum() > 20 ? groupDetailBean.getMembers() : groupDetailBean.getMembers().subList(0, groupDetailBean.getMemberNum())), selfId, clubId,type, groupDetailBean.getManagerIds());
                    } else {
                        RouterUtil.getInstance().toUserHomeActivity(ClubInfoActivity.this, mMemberAdapter.getData().get(position).getUserId());
                    }
                }
            }
        });
        mRvClubMember.setAdapter(mMemberAdapter);
    }

    public void picSelector() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .minSelectNum(1)
                .isPreviewImage(false)
                .isCamera(true)
                .isEnableCrop(true)
                .withAspectRatio(1, 1)
                .isCompress(true)
                .isPreviewEggs(true)
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // The cropped file path is used because cropping is enabled, and exactly
                        // one image is requested, so entry 0 is the chosen picture.
                        String fileName = FileUtils.getFileName(result.get(0).getCutPath());
                        byte[] content = FileIOUtils.readFile2BytesByChannel(result.get(0).getCutPath());
                        uploadFileInfoBean = new UploadFileInfoBean(fileName, content);
                        // The portrait bytes go in the third argument and the other slots are
                        // null. After a successful upload the details are fetched again to show
                        // the new picture.
                        IMRepository.getInstance().modifyGroupInfo(clubId, null, uploadFileInfoBean, null,
                                null, null, null)
                                .observeOn(AndroidSchedulers.mainThread())
                                .as(autoDisposable(from(ClubInfoActivity.this)))
                                .subscribe(optional -> {
                                    //重新刷新界面
                                    getGroupDetail();
                                }, e -> CommonUtil.toastThrowable(ClubInfoActivity.this, e));
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    private void modifySendTime(long sendTime) {
        // Formatting with "HH:mm" drops the date part that the picker fills in. For example 21:05
        // gives hour 21 and minute 5 after the split below.
        time = TimeUtils.millis2String(sendTime, "HH:mm");
        mTvRedPacketSendTime.setText(time);
        String[] split = time.split(":");
        // The label is updated at once. The request then sends the current gift count and packet
        // count unchanged together with the new hour and minute.
        hour = Integer.parseInt(split[0]);
        minute = Integer.parseInt(split[1]);
        // On success nothing more happens here; the next onResume reload shows the stored time.
        VoiceRepository.getInstance().modifyClubRedPacket(clubId, groupDetailBean.getPacket().getGiftNum(),
                groupDetailBean.getPacket().getNum(), hour, minute, giftDesc)
                .observeOn(AndroidSchedulers.mainThread())
                .as(autoDisposable(from(ClubInfoActivity.this)))
                .subscribe(optional -> {
                }, e -> CommonUtil.toastThrowable(ClubInfoActivity.this, e));
    }

    public void toTaskPupShow() {
        // Popup created once and reused; the listener is attached again on each show.
        if (mTaskPopup == null) {
            mTaskPopup = new TaskPopup(this);
        }
        // Custom opens the task editor with no existing task. System only changes the label here,
        // and the dialog closes in both cases.
        mTaskPopup.setListener(new TaskPopup.TaskPopListener() {
            @Override
            public void onCustomize() {
                //自定义
                RouterUtil.getInstance().toCustomTask(ClubInfoActivity.this, clubId, null);
                mTaskPopup.dismiss();
            }

            @Override
            public void onSystem() {
                mTvTask.setText(R.string.app_club_info_system_task);
                //系统
                mTaskPopup.dismiss();
            }
        });
        mTaskPopup.showPopupWindow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch only updates the labels and the fields that hold the returned values. The
        // onResume reload that follows shows the stored state.
        if (requestCode == CODE_CLUB_NAME && resultCode == CODE_CLUB_NAME) {
            clubName = data.getStringExtra(EXT_CLUB_NAME);
            mTvClubName.setText(clubName);
        } else if (requestCode == CODE_CLUB_DESC && resultCode == CODE_CLUB_DESC) {
            clubDesc = data.getStringExtra(EXT_CLUB_DESC);
            mTvClubDesc.setText(clubDesc);
        } else if (requestCode == CODE_CLUB_GIFT && resultCode == CODE_CLUB_GIFT) {
            // The red packet screen returns the gift as a Parcelable plus the counts and
            // description as strings. The description is kept for later send-time changes.
            GiftShopItemBean gift = data.getParcelableExtra(EXT_CLUB_GIFT);
            giftName = gift.getName();
            giftNum = data.getStringExtra(EXT_CLUB_GIFT_NUM);
            packetNum = data.getStringExtra(EXT_CLUB_RED_NUM);
            giftDesc = data.getStringExtra(EXT_CLUB_RED_DESC);
            ImageUtil.getInstance().loadRoundImage(ClubInfoActivity.this, gift.getIcon(), mIvGift, SizeUtils.dp2px(17));
            mTvRedPacketGiftNum.setText(giftName + "x" + giftNum);
        }
    }

    private void showClubDesc() {
        // Checks for an existing dialog first, so repeated taps do not stack copies. showNow
        // commits at once, so the next lookup finds it.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_DESC);
        if (fragment == null) {
            ClubDescDialog
                    .newInstance(groupDetailBean.getDesc())
                    .showNow(getSupportFragmentManager(), FRAGMENT_TAG_DESC);
        }
    }
}
