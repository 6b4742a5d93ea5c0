/*
 * Builds the home tab: a two-column grid of voice rooms, a header above it holding a list of at
 * most three game rooms, a draggable red-packet balance button, and entry points for search,
 * rankings, tasks, the user's own room, anchor sign-up and two quick-join game shortcuts.
 * onViewCreated binds views and listeners, registers on three repository event buses, then calls
 * requestData, which zips the room list, the game room list and the coin balance into one
 * main-thread update. The game room header rotates on a 4000 ms CountDownTimer that runs only
 * while isRoomScrollEnabled (a load has finished) and isRoomScrollResumed (the fragment is
 * resumed) are both true. Game room changes pushed through the event bus queue in mWaitRooms and
 * are merged into the header one per tick, while balance and task-count events refresh the button
 * text and the task red dot.
 */
package com.evdarex.sliao.ui.home;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ScreenUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.TaskNotEndedNumChangedEvent;
import com.evdarex.datacenter.http.ApiException;
import com.evdarex.datacenter.http.modules.base.base.common.beans.config.ConfigBean;
import com.evdarex.datacenter.http.modules.base.user.account.beans.CoinNumBean;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.GameNoticesBean;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ListV3Bean;
import com.evdarex.datacenter.notify.GameRoomListChangedNotify;
import com.evdarex.datacenter.notify.UserCoinNumChangedNotify;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.datacenter.repository.VoiceRoomRepository;
import com.evdarex.datacenter.repository.VoiceTaskRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.manager.CertifyDialogManager;
import com.evdarex.sliao.ui.home.bean.HomeRoomBean;
import com.evdarex.sliao.ui.home.widget.FloatingButton;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.sliao.util.EnterRoomHelper;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.uikit.Fragment.BaseFragment;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SizeUtils;
import com.evdarex.uikit.util.SpanUtils;
import com.evdarex.uikit.util.ThrottleClickListener;

import es.dmoral.toasty.Toasty;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

public class HomeTalkingFragment extends BaseFragment {
    //搜索
    private TextView searchTV;
    //任务入口
    private ImageButton taskIBTN;
    //排行榜入口
    private ImageButton rankIBTN;

    private SmartRefreshLayout refreshSRL;
    /**
     * Inflated on its own and attached as the header view of linkFriendAdapter, so the game room
     * list scrolls together with the room grid.
     */
    private View header;
    //房间
    private RecyclerView roomRV;
    private LinearLayout roomLL;
    private TextView togetherTV;
    //抢唱gif
    private ImageView robSingGifIV;
    //你画我猜gif
    private ImageView guessGifIV;
    private RecyclerView linkFriendRV;
    private FloatingButton btnMyRedBTN;
    private BaseQuickAdapter<ListV3Bean.RoomBean, BaseViewHolder> linkFriendAdapter;
    private BaseQuickAdapter<HomeRoomBean, BaseViewHolder> roomAdapter;
    // 我的房间
    private ImageButton myRoomIBTN;
    // 关闭主播报名入口
    private ImageButton cancelIBTN;
    // 主播报名入口
    private ImageView anchorApplyIV;

    /**
     * Rooms pushed by GameRoomListChangedNotify that are not yet shown; each tick takes one from
     * the front, and disableRoomScroll empties the queue.
     */
    private final List<HomeRoomBean> mWaitRooms = new ArrayList<>();

    /**
     * Holds at most one running timer, because startTaskTimer cancels the previous one before
     * creating a new one.
     */
    private CountDownTimer mTaskTimer;
    /**
     * Set when a load finishes and cleared when a reload starts; it gates both the timer and
     * intake of pushed game rooms.
     */
    private boolean isRoomScrollEnabled = false;
    /**
     * Follows onResume and onPause, so rotation stops while the fragment is not in the foreground.
     */
    private boolean isRoomScrollResumed = false;
    //任务Group
    private Group taskGP;
    //任务小红点
    private View taskPotVW;
    //我的红包
    private FrameLayout myRedFL;

    public static HomeTalkingFragment newInstance() {
        return new HomeTalkingFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_fragment_home_talking;
    }

    @Override
    protected View getStatusBar() {
        return findViewById(R.id.vw_status);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering here and unregistering in onDestroyView keeps the @Subscribe handlers tied
        // to the lifetime of the views they touch.
        VoiceRepository.getInstance().getEventBus().register(this);
        SelfRepository.getInstance().getEventBus().register(this);
        VoiceTaskRepository.getInstance().getEventBus().register(this);
        searchTV = findViewById(R.id.tv_search);
        taskIBTN = findViewById(R.id.ibtn_task);
        rankIBTN = findViewById(R.id.ibtn_rank);
        myRoomIBTN = findViewById(R.id.ibtn_my_room);
        cancelIBTN = findViewById(R.id.ibtn_cancel);
        anchorApplyIV = findViewById(R.id.iv_anchor_apply);
        refreshSRL = findViewById(R.id.srl_refresh);
        linkFriendRV = findViewById(R.id.rv_link_friend);
        btnMyRedBTN = findViewById(R.id.btn_my_red);
        myRedFL = findViewById(R.id.fl_my_red);
        taskPotVW = findViewById(R.id.vw_task_pot);
        taskGP = findViewById(R.id.gp_task);
        // Inflated with a null parent, so its children are looked up through header.findViewById
        // rather than the fragment's findViewById.
        header = View.inflate(requireContext(), R.layout.app_item_fragment_home_talking_header, null);
        roomRV = header.findViewById(R.id.rv_room);
        roomLL = header.findViewById(R.id.ll_room);
        togetherTV = header.findViewById(R.id.tv_together);
        robSingGifIV = header.findViewById(R.id.iv_rob_sing_gif);
        guessGifIV = header.findViewById(R.id.iv_guess_gif);
        refreshSRL.setRefreshHeader(new ClassicsHeader(requireContext()));
        refreshSRL.setRefreshFooter(new ClassicsFooter(requireContext()));
        // A pull reloads all three sources together; load-more is switched off because every list
        // arrives in that single request.
        refreshSRL.setOnRefreshListener(refreshLayout -> {
            requestData();
        });
        refreshSRL.setEnableLoadMore(false);

        searchTV.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                RouterUtil.getInstance().toHomeSearch(requireActivity());
            }
        });
        //榜单
        rankIBTN.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                RouterUtil.getInstance().toHomeRankList(requireActivity(), 0);
            }
        });
        //任务
        taskIBTN.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                RouterUtil.getInstance().toUserTaskActivity(requireActivity());
            }
        });
        //我的房间
        myRoomIBTN.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                getSelfUserInfo();
            }
        });
        // 取消
        cancelIBTN.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                anchorApplyIV.setVisibility(View.GONE);
                cancelIBTN.setVisibility(View.GONE);
            }
        });
        //红包入口
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) btnMyRedBTN.getLayoutParams();
        lp.leftMargin = ScreenUtils.getScreenWidth() - SizeUtils.dp2px(109);
        lp.topMargin = SizeUtils.dp2px(260);
        btnMyRedBTN.setLayoutParams(lp);
        // The move area runs from the status bar height down to 54dp above the screen bottom,
        // across the full screen width.
        btnMyRedBTN.setMoveArea(new RectF(0, ImmersionBar.getStatusBarHeight(this), ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight() - SizeUtils.dp2px(54)));
        btnMyRedBTN.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                RouterUtil.getInstance().toMyRedPackageActivity(requireActivity());
            }
        });
        // 主播报名
        anchorApplyIV.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                // The sign-up URL is read from local server config at click time; the image is
                // only made visible when that URL is non-empty.
                RouterUtil.getInstance().toWeb(requireActivity(), CommonRepository.getInstance().getServerConfigFromLocal().getData().getAnchorApply());
            }
        });
        //连麦好友房
        (linkFriendAdapter = new BaseQuickAdapter<ListV3Bean.RoomBean, BaseViewHolder>(R.layout.app_item_home_anchor_link) {
            @Override
            protected void convert(BaseViewHolder helper, ListV3Bean.RoomBean item) {
                ImageUtil.getInstance().loadAvatar(HomeTalkingFragment.this.requireContext(), item.getCover(), helper.getView(R.id.iv_user_avatar));
                helper.setText(R.id.tv_room_name, item.getName());
                helper.setText(R.id.tv_user_hot, String.valueOf(item.getHot()));
                // An open room shows the voice indicator and hides the live-state label; a closed
                // room does the reverse (setGone true hides).
                if (item.getIsOpen()) {
                    helper.setGone(R.id.giv_voice, false);
                    helper.setGone(R.id.tv_live_state, true);
                } else {
                    helper.setGone(R.id.giv_voice, true);
                    helper.setGone(R.id.tv_live_state, false);
                }
                // Types 0, 1 and 2 each pick a label string, all on the same background; any other
                // type leaves the label view untouched.
                switch (item.getType()) {
                    case 0:
                        helper.setText(R.id.tv_room_type, R.string.app_home_room_list_wo);
                        helper.setBackgroundResource(R.id.tv_room_type, R.mipmap.app_home_room_party_white_bg);
                        break;
                    case 1:
                        helper.setText(R.id.tv_room_type, R.string.app_home_room_list_party);
                        helper.setBackgroundResource(R.id.tv_room_type, R.mipmap.app_home_room_party_white_bg);
                        break;
                    case 2:
                        helper.setText(R.id.tv_room_type, R.string.app_home_room_list_ancher);
                        helper.setBackgroundResource(R.id.tv_room_type, R.mipmap.app_home_room_party_white_bg);
                        break;
                    default:
                        break;
                }
            }
        }).setOnItemClickListener((adapter, view1, position) -> {
            ListV3Bean.RoomBean room = (ListV3Bean.RoomBean) adapter.getItem(position);
            // Only a closed room whose role is 2 opens the owner's profile; open rooms, and closed
            // rooms with any other role, are entered through EnterRoomHelper.
            if (!room.getIsOpen()) {
                if (room.getRole() == 2) {
                    //未开房，可能是主播
                    RouterUtil.getInstance().toUserHomeActivity(requireActivity(), room.getOwner());
                    return;
                }
            }
            EnterRoomHelper.getInstance().enterRoom(room.getId(), null, requireActivity());
        });
        linkFriendRV.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        linkFriendRV.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // The header sits at adapter position 0, so 1 is subtracted to get the grid index:
                // position 2 gives index 1, which is odd and gets the 6.34dp left gap. The header
                // gives -1, and -1 % 2 is -1 in Java, so it gets no left gap; every item, header
                // included, gets a 13dp top gap.
                int position = parent.getChildAdapterPosition(view) - 1;
                if (position % 2 == 1) {
                    outRect.left = SizeUtils.dp2px((float) 6.34);
                }
                outRect.top = SizeUtils.dp2px(13);
            }
        });
        // The header must be added to the adapter for the game room list to appear at all, since
        // roomRV lives inside it.
        linkFriendAdapter.addHeaderView(header);
        linkFriendRV.setAdapter(linkFriendAdapter);

        //游戏房列表
        (roomAdapter = new BaseQuickAdapter<HomeRoomBean, BaseViewHolder>(R.layout.app_item_home_anchor_room) {
            @Override
            protected void convert(BaseViewHolder helper, HomeRoomBean item) {
                ImageUtil.getInstance().loadAvatar(HomeTalkingFragment.this.requireContext(), item.getCover(), helper.getView(R.id.iv_user_avatar));
                helper.setText(R.id.tv_user_name, item.getOwner().getShowName());
                helper.setText(R.id.tv_room_name, item.getName());
                // Only the top entry normally carries the highlight; the rotation logic moves the
                // flag whenever it reorders items.
                if (item.isHighlight()) {
                    helper.setBackgroundResource(R.id.cl_root, R.drawable.app_solid_26a8d2fe_corners_33dp);
                } else {
                    helper.setBackgroundResource(R.id.cl_root, R.drawable.app_solid_ffcde4fe_corners_33dp);
                }
                // Gender 1 picks one frame stroke; every other value picks the second.
                if (item.getOwner().getGender() == 1) {
                    helper.setBackgroundResource(R.id.iv_user_frame, R.drawable.app_stroke_ff3e9cff_corners_35dp);
                } else {
                    helper.setBackgroundResource(R.id.iv_user_frame, R.drawable.app_stroke_ffa8d2fe_corners_35dp);
                }
                // Game ids 1 and 2 set a name; other ids leave the name view unchanged.
                switch (item.getGame().getId()) {
                    case 1:
                        helper.setText(R.id.tv_game_name, R.string.app_room_game_sing_game);
                        break;
                    case 2:
                        helper.setText(R.id.tv_game_name, R.string.app_room_game_sing_dialog_game_mod_2);
                        break;
                }
                // Shows players over seats, e.g. 3 players in 8 seats renders "3/8人".
                helper.setText(R.id.tv_room_num, String.format(Locale.getDefault(), "%d/%d人", item.getGame().getPlayers(), item.getGame().getSeats()));
            }
        }).setOnItemClickListener((adapter, view12, position) ->
                EnterRoomHelper.getInstance().enterRoom(((HomeRoomBean) adapter.getItem(position)).getRoomId(), null, requireActivity()));
        roomRV.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
        roomRV.setAdapter(roomAdapter);

        // 是否显示签约
        String applyUrl = CommonRepository.getInstance().getServerConfigFromLocal().getData().getAnchorApply();
        if (TextUtils.isEmpty(applyUrl)) {
            // 没有报名地址，隐藏签约以及取消
            anchorApplyIV.setVisibility(View.GONE);
            cancelIBTN.setVisibility(View.GONE);
        } else {
            // 有报名地址，显示签约
            anchorApplyIV.setVisibility(View.VISIBLE);
            cancelIBTN.setVisibility(View.VISIBLE);
        }

        //抢唱
        robSingGifIV.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                // When the user is already in a room, a confirm dialog comes first; otherwise the
                // recommended room is joined directly.
                if (VoiceRoomRepository.getInstance().getCurrentRoom() != null) {
                    showJoinRoomDialog(0);
                } else {
                    joinRecommendGameSingRoom();
                }
            }
        });
        //你画我猜
        guessGifIV.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                if (VoiceRoomRepository.getInstance().getCurrentRoom() != null) {
                    showJoinRoomDialog(1);
                } else {
                    joinRecommendGameGuessRoom();
                }
            }
        });
        //任务开关
        ConfigBean configBean = CommonRepository.getInstance().getApiConfigFromLocal();
        if (configBean != null) {
            taskGP.setVisibility(configBean.getShowUserTaskBtn() ? View.VISIBLE : View.GONE);
            taskPotVW.setVisibility(configBean.getShowUserTaskBtn() && VoiceTaskRepository.getInstance().getTaskNotEndedNum() > 0 ? View.VISIBLE : View.GONE);
            myRedFL.setVisibility(configBean.getShowRedPacketBtn() ? View.VISIBLE : View.GONE);
        }
        // First load; it also enables rotation once it completes.
        requestData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rotation follows the foreground state, so the timer does not tick while the fragment is
        // paused.
        resumeRoomScroll();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseRoomScroll();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        VoiceRepository.getInstance().getEventBus().unregister(this);
        SelfRepository.getInstance().getEventBus().unregister(this);
        VoiceTaskRepository.getInstance().getEventBus().unregister(this);
    }

    /**
     * Idempotent; it stops the timer but keeps mWaitRooms, so rooms queued before a pause are
     * still shown after resume.
     */
    private void pauseRoomScroll() {
        if (!isRoomScrollResumed) {
            return;
        }
        isRoomScrollResumed = false;
        stopTaskTimer();
    }

    /**
     * Starts the timer only if a load has also finished; otherwise enableRoomScroll starts it
     * later.
     */
    private void resumeRoomScroll() {
        if (isRoomScrollResumed) {
            return;
        }
        isRoomScrollResumed = true;
        if (isRoomScrollEnabled) {
            startTaskTimer();
        }
    }

    /**
     * The queue is dropped because the reload that follows replaces the whole header list, so
     * queued rooms would be merged into stale data.
     */
    private void disableRoomScroll() {
        if (!isRoomScrollEnabled) {
            return;
        }
        isRoomScrollEnabled = false;
        mWaitRooms.clear();
        stopTaskTimer();
    }

    /**
     * Starts the timer only while resumed; a load finishing in the background waits for
     * resumeRoomScroll.
     */
    private void enableRoomScroll() {
        if (isRoomScrollEnabled) {
            return;
        }
        isRoomScrollEnabled = true;
        if (isRoomScrollResumed) {
            startTaskTimer();
        }
    }

    /**
     * Given Long.MAX_VALUE as its length and a 4000 ms interval, each onTick performs one rotation
     * step and onFinish does nothing.
     */
    private void startTaskTimer() {
        // Cancelling first keeps a single timer, so two tickers never reorder the list at once.
        stopTaskTimer();
        mTaskTimer = new CountDownTimer(Long.MAX_VALUE, 4000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // With queued rooms, one is consumed per tick. Example with [A, B, C]: a new room
                // D removes C and inserts D on top, giving [D, A, B]. A room sharing B's id
                // replaces B in place, then C is moved to the top, giving [C, A, B'].
                if (mWaitRooms.size() > 0) {  //有未显示的需要处理的房间
                    List<HomeRoomBean> list = roomAdapter.getData();
                    HomeRoomBean waitRoom = mWaitRooms.remove(0);
                    boolean isContainWaitRoom = false;
                    // A matching room id means an update, so the entry is refreshed where it
                    // stands instead of being added again.
                    for (int i = 0; i < list.size(); i++) {//先找同ID的房间，如果有则只需刷新
                        if (waitRoom.getRoomId() == list.get(i).getRoomId()) {
                            roomAdapter.setData(i, waitRoom);
                            isContainWaitRoom = true;
                            break;
                        }
                    }
                    // The current top loses its highlight before a new entry is put on top.
                    if (list.size() > 0) {//取消置顶高亮
                        list.get(0).setHighlight(false);
                        roomAdapter.notifyItemChanged(0);
                    }
                    HomeRoomBean lastRoom = null;
                    // lastRoom is read after any in-place update, so if the match was the last
                    // item, the refreshed room itself moves to the top. A new room with fewer than
                    // 3 entries is only inserted, so the list grows until it reaches 3.
                    if (list.size() > 0) {//最后一个房间准备被删除
                        lastRoom = list.get(list.size() - 1);
                        if (isContainWaitRoom || list.size() == 3) {//如果更新现有房间，或者原始列表达到3个房间数据，则删除最后一个房间
                            roomAdapter.removeAt(list.size() - 1);
                        }
                    }
                    if (isContainWaitRoom) {//如果更新现有房间，将最后一个房间置顶
                        if (lastRoom != null) {
                            lastRoom.setHighlight(true);
                            roomAdapter.addData(0, lastRoom);
                        }
                    } else {//如果不是更新现有房间，置顶waitRoom
                        waitRoom.setHighlight(true);
                        roomAdapter.addData(0, waitRoom);
                        // The header sections may have been hidden by an empty load, so they are
                        // shown again once a room arrives.
                        roomLL.setVisibility(View.VISIBLE);
                        togetherTV.setVisibility(View.VISIBLE);
                    }
                } else {
                    //没有未显示的需要处理的房间，将现有的最后一个房间改为置顶
                    List<HomeRoomBean> list = roomAdapter.getData();
                    if (list.size() > 1) {
                        list.get(0).setHighlight(false);
                        roomAdapter.notifyItemChanged(0);

                        HomeRoomBean room = list.get(list.size() - 1);
                        room.setHighlight(true);
                        roomAdapter.removeAt(list.size() - 1);
                        roomAdapter.addData(0, room);
                    }
                }
            }

            @Override
            public void onFinish() {
                //nothing
            }
        }.start();
    }

    /**
     * Nulling the field lets the next start tell that no timer is running.
     */
    private void stopTaskTimer() {
        if (mTaskTimer != null) {
            mTaskTimer.cancel();
            mTaskTimer = null;
        }
    }

    /**
     * Rotation is disabled for the whole load. doFinally ends the refresh spinner and re-enables
     * rotation after success or error alike. Single.zip waits for all three sources, so one
     * failure fails the whole load, shows a toast and leaves both lists as they were.
     */
    private void requestData() {
        disableRoomScroll();
        Single.zip(
                VoiceRepository.getInstance().getRoomListV3(),
                VoiceRepository.getInstance().getGameRoomList(),
                SelfRepository.getInstance().getSelfCoinNum(1000),
                (v3, gameNotices, coinNum) -> new Object[]{v3, gameNotices, coinNum})
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    refreshSRL.finishRefresh();
                    enableRoomScroll();
                })
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(res -> {
                    // The zipped array is ordered as the sources: 0 is the room list, 1 the game
                    // room list, 2 the coin balance.
                    ListV3Bean v3Bean = (ListV3Bean) res[0];
                    linkFriendAdapter.setList(Arrays.asList(v3Bean.getRooms()));
                    CoinNumBean data = (CoinNumBean) res[2];
                    // The balance is held in hundredths, so 12345 renders as "123.45", in bold 13
                    // size, between the two label strings.
                    SpanUtils.with(btnMyRedBTN)
                            .append(getString(R.string.app_home_user_red_my_red_package_user_withdrawal_balance))
                            .append(String.format(Locale.getDefault(), "%.2f", data.getNum() * 1.0 / 100))
                            .setFontSize(13, true)
                            .setBold()
                            .append(getString(R.string.app_home_user_red_my_red_package_user_withdrawal_yuan))
                            .create();
                    //房间列表
                    GameNoticesBean gameNoticesBean = (GameNoticesBean) res[1];
                    // Only the first three game rooms are kept, and the first of them is
                    // highlighted; an empty result hides the header sections.
                    List<HomeRoomBean> dataList = new ArrayList<>(gameNoticesBean.getRooms().length);
                    for (int i = 0, size = Math.min(gameNoticesBean.getRooms().length, 3); i < size; i++) {
                        dataList.add(convertRoom(gameNoticesBean.getRooms()[i], i == 0));
                    }
                    roomAdapter.setList(dataList);
                    if (dataList.size() == 0) {
                        roomLL.setVisibility(View.GONE);
                        togetherTV.setVisibility(View.GONE);
                    } else {
                        roomLL.setVisibility(View.VISIBLE);
                        togetherTV.setVisibility(View.VISIBLE);
                    }
                }, error -> {
                    CommonUtil.toastThrowable(getContext(), error);
                });
    }

    /**
     * User info is fetched from the server rather than the local copy, so the certification check
     * uses the server's answer.
     */
    private void getSelfUserInfo() {
        SelfRepository.getInstance().getSelfUserInfoFromServer()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(tUser -> {
                    enterMyRoom(tUser);
                }, error -> {
                    CommonUtil.toastThrowable(getContext(), error);
                });
    }

    /**
     * An uncertified user gets the certify dialog instead. A certified user with no owned room
     * gets a toast; otherwise that room is entered. This request is bound to the activity's
     * lifecycle, unlike the others, which are bound to the fragment.
     */
    private void enterMyRoom(TUser selfUser) {
        boolean certified = selfUser.getIsCertified();
        if (!certified) {
            CertifyDialogManager.getInstance().showDialog(requireActivity());
        } else {
            SelfRepository.getInstance().getSelfOwnerVoiceRoom()
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(requireActivity(), Lifecycle.Event.ON_DESTROY)))
                    .subscribe(selfOwnerVoiceRoomBean -> {
                        if (selfOwnerVoiceRoomBean.getRoom() == null) {
                            Toasty.normal(requireContext(), getString(R.string.app_mine_own_room_not_exist)).show();
                        } else {
                            EnterRoomHelper.getInstance().enterRoom(selfOwnerVoiceRoomBean.getRoom().getId(), null, requireActivity());
                        }
                    }, error -> {
                        CommonUtil.toastThrowable(getContext(), error);
                    });
        }
    }

    //加入推荐的抢唱游戏房
    private void joinRecommendGameSingRoom() {
        // Errors that are ApiException with code 10 are not toasted; every other error is.
        VoiceRoomRepository.getInstance().joinRecommendGameSingRoom()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(room -> {
                    RouterUtil.getInstance().toRoom(requireActivity(), room);
                }, error -> {
                    if (!(error instanceof ApiException && ((ApiException) error).getCode() == 10)) {
                        CommonUtil.toastThrowable(getContext(), error);
                    }
                });
    }

    //加入推荐的你画我猜房
    private void joinRecommendGameGuessRoom() {
        VoiceRoomRepository.getInstance().joinRecommendGameGuessRoom()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(room -> {
                    RouterUtil.getInstance().toRoom(requireActivity(), room);
                }, error -> {
                    if (!(error instanceof ApiException && ((ApiException) error).getCode() == 10)) {
                        CommonUtil.toastThrowable(getContext(), error);
                    }
                });
    }


    /**
     * Copies the game room's fields into the header row model; the highlight flag comes only from
     * the argument.
     */
    private HomeRoomBean convertRoom(GameNoticesBean.RoomBean room, boolean isHighlight) {
        HomeRoomBean homeRoomBean = new HomeRoomBean();
        homeRoomBean.setHighlight(isHighlight);
        homeRoomBean.setName(room.getName());
        homeRoomBean.setRoomId(room.getRoomId());
        homeRoomBean.setTopic(room.getTopic());
        homeRoomBean.setCover(room.getCover());
        homeRoomBean.setOwner(room.getOwner());
        homeRoomBean.setGame(room.getGame());
        return homeRoomBean;
    }

    // type: 0 抢唱, 1 你画我猜
    private void showJoinRoomDialog(int type) {
        CommonWhiteDialog dialog = new CommonWhiteDialog(requireContext());
        dialog.setTitle(getString(R.string.app_room_please_recharge));
        dialog.setContent(getString(R.string.app_room_exchange_room));
        dialog.setListener(new CommonWhiteDialog.CommonWhiteDialogListener() {
            @Override
            public void onCancel(CommonWhiteDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(CommonWhiteDialog dialog) {
                dialog.dismiss();
                if (type == 0) {
                    joinRecommendGameSingRoom();
                } else if (type == 1) {
                    joinRecommendGameGuessRoom();
                }
            }
        });
        dialog.show();
    }

    @Subscribe
    public void onGameRoomListChanged(GameRoomListChangedNotify notify) {
        // Rooms pushed while a load is running are dropped rather than queued against the list
        // that is about to be replaced. Each pushed room is appended unhighlighted.
        if (!isRoomScrollEnabled) {
            return;
        }
        for (GameNoticesBean.RoomBean room : notify.getData().getRooms()) {
            mWaitRooms.add(convertRoom(room, false));
        }
    }

    @Subscribe
    public void onUserRedPackageBalanceChanged(UserCoinNumChangedNotify notify) {
        // Only coin id 1000, the same id requested in requestData, updates the button, using the
        // same hundredths formatting.
        if (notify.getData().getCoinId() == 1000) {
            SpanUtils.with(btnMyRedBTN)
                    .append(getString(R.string.app_home_user_red_my_red_package_user_withdrawal_balance))
                    .append(String.format(Locale.getDefault(), "%.2f", notify.getData().getNum() * 1.0 / 100))
                    .setFontSize(13, true)
                    .setBold()
                    .append(getString(R.string.app_home_user_red_my_red_package_user_withdrawal_yuan))
                    .create();
        }
    }

    @Subscribe
    public void onTaskNotEndedNumChanged(TaskNotEndedNumChangedEvent event) {
        // The red dot is recomputed from the event's count; if local config is null, the dot keeps
        // its current state.
        ConfigBean configBean = CommonRepository.getInstance().getApiConfigFromLocal();
        if (configBean != null) {
            taskPotVW.setVisibility(configBean.getShowUserTaskBtn() && event.getNum() > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
