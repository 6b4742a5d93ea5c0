/*
 * Runs the chat screen for one club group on top of the IM UI kit's ChatLayout, and adds two task
 * panels to it: a single club task with an hours-and-minutes countdown, and a list of adventure
 * game tasks with minute-and-second countdowns. initBeforeView reads the ChatInfo from the launch
 * extras and finishes when it is absent. initView wires the layout and its click callbacks.
 * initAfterView loads both task sets and registers an IM listener, and onDestroy cancels the
 * timers and removes that listener. The timer fields are shared: each start method cancels the
 * earlier timers before making new ones, and when a timer finishes it fetches fresh data from the
 * server. Submit buttons go through picSelector, which picks one image or video, reads its bytes
 * and uploads them to the club or adventure endpoint.
 */
package com.evdarex.sliao.ui.club;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.tencent.qcloud.tim.uikit.modules.bean.Type3010;
import com.tencent.qcloud.tim.uikit.modules.bean.Type3012;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayoutUI;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.voice.im.adventure.beans.TaskUndoneBean;
import com.evdarex.datacenter.http.modules.business.voice.im.club.beans.TaskInfoBean;
import com.evdarex.datacenter.notify.ClubAdventureGameEndedNotify;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.datacenter.repository.beans.AdventurePacketInfoBean;
import com.evdarex.datacenter.repository.beans.PacketInfoBean;
import com.evdarex.datacenter.repository.beans.UploadFileInfoBean;
import com.evdarex.datacenter.utils.IDConverterUtil;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.club.game.AdventureGameActivity;
import com.evdarex.sliao.ui.club.game.GameRedPacketDetailActivity;
import com.evdarex.sliao.ui.widget.BlackCustomDialog;
import com.evdarex.sliao.util.EnterRoomHelper;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.GlideEngine;
import com.evdarex.uikit.util.StartActivityUtil;
import com.evdarex.uikit.util.ThrottleClickListener;

import es.dmoral.toasty.Toasty;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClubChatActivity extends BaseActivity {
    /**
     * Used both as the request code when opening club detail and as the result code that screen
     * must return; only when both match does onActivityResult close this chat.
     */
    public static final int CODE_EXIT_GROUP = 1000;

    /**
     * Extra keys written by the createBundle overloads and read back in initBeforeView.
     */
    private static final String EXT_CHAT_INFO = "chat_info";
    private static final String EXT_IS_CREATE = "isCreate";
    private static final String TAG = ClubChatActivity.class.getSimpleName();

    private ChatLayout mChatLayout;
    private ChatInfo chatInfo;
    private LinearLayout mLlTask;
    private TextView mTvTaskTime, mTvDesc;
    private Button mBtnSubmit;
    private boolean isCreate;
    private CountDownTimer mTaskTimer;
    /**
     * Set on each successful refreshClubTaskInfo; the club submit button reads its type, and
     * picSelector reads its content for the upload.
     */
    private TaskInfoBean taskInfoBean;
    private LinearLayout mLlGameTask;
    private RecyclerView mRvGameTask;
    private BaseQuickAdapter<TaskUndoneBean.TaskBean, BaseViewHolder> mGameTaskAdapter;
    /**
     * One-shot timer that fires once the shortest remaining game task time has run out, so that
     * the list is fetched again.
     */
    private CountDownTimer mGameTaskRefreshTimer;
    /**
     * Ticks every second until the longest remaining game task time, redrawing the rows so that
     * their countdowns move.
     */
    private CountDownTimer mGameTaskCountdownTimer;

    /**
     * Without the isCreate extra, initBeforeView falls back to false, so no invite dialog is
     * shown.
     */
    public static Bundle createBundle(ChatInfo chatInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXT_CHAT_INFO, chatInfo);
        return bundle;
    }

    /**
     * Passing true makes initView show the invite dialog once, right after the club is created.
     */
    public static Bundle createBundle(ChatInfo chatInfo, boolean isCreate) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXT_CHAT_INFO, chatInfo);
        bundle.putBoolean(EXT_IS_CREATE, isCreate);
        return bundle;
    }

    @Override
    protected void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        Bundle arguments = getIntent().getExtras();
        if (arguments == null) {
            finish();
            return;
        }
        chatInfo = (ChatInfo) arguments.getSerializable(EXT_CHAT_INFO);
        if (chatInfo == null) {
            finish();
            return;
        }
        isCreate = arguments.getBoolean(EXT_IS_CREATE, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_club_chat;
    }

    @Override
    protected void initView() {
        super.initView();
        KeyboardUtils.fixAndroidBug5497(this);
        mChatLayout = findViewById(R.id.cl_chat);
        mLlTask = mChatLayout.getLlTask();
        mBtnSubmit = mLlTask.findViewById(R.id.btn_submit);
        mTvTaskTime = mLlTask.findViewById(R.id.tv_task_time);
        mTvDesc = mLlTask.findViewById(R.id.tv_desc);
        // Club task submission: taskType 0 and a null task bean send picSelector down the club
        // branch, and the media kind comes from the loaded club task.
        mBtnSubmit.setOnClickListener((ThrottleClickListener) v -> {//俱乐部任务
            picSelector(taskInfoBean.getType(), 0, null);
        });

        mLlGameTask = mChatLayout.getLlGameTask();
        mRvGameTask = mLlGameTask.findViewById(R.id.rv_game_task);

        initGameTaskRv();

        mChatLayout.initDefault();
        mChatLayout.setChatInfo(chatInfo);
        // Opens club detail for a result with CODE_EXIT_GROUP, so onActivityResult can close this
        // screen when the user leaves the group there.
        mChatLayout.getTitleBar().getRightIcon().setOnClickListener((ThrottleClickListener) v -> {//查看俱乐部信息
            RouterUtil.getInstance().toClubDetail(this, chatInfo.getServerId(), CODE_EXIT_GROUP);
        });
        mChatLayout.getTitleBar().getRight2Icon().setOnClickListener((ThrottleClickListener) v -> {//俱乐部提交记录
            RouterUtil.getInstance().toTaskSubmitRecord(this, chatInfo);
        });

        mChatLayout.getInputLayout().addListener(new InputLayoutUI.InputItemListener() {
            @Override
            public void privateGame() {
                Intent intent2 = new Intent(ClubChatActivity.this, AdventureGameActivity.class);
                intent2.putExtras(AdventureGameActivity.createBundle(chatInfo.getServerId()));
                ClubChatActivity.this.startActivity(intent2);
            }

            @Override
            public void privateSendRed() {
                StartActivityUtil.getInstance().startActivity(ClubChatActivity.this, new Intent(ClubChatActivity.this, SendRedActivity.class));
            }

            @Override
            public void privateSendGift() {

            }
        });
        mChatLayout.getMessageLayout().setOnItemClickListener(new MessageLayout.OnItemClickListener() {
            @Override
            public void onMessageLongClick(View view, int position, MessageInfo messageInfo) {

            }

            @Override
            public void onUserIconClick(View view, int position, MessageInfo messageInfo) {
                RouterUtil.getInstance().toUserHomeActivity(ClubChatActivity.this,
                        IDConverterUtil.getUserIdByIMId(messageInfo.getFromUser()));
            }

            @Override
            public void onRedPackedUserIconClick(long userId) {
                RouterUtil.getInstance().toUserHomeActivity(ClubChatActivity.this, userId);
            }

            @Override
            public void clickRedPacketDetail(PacketInfoBean packetInfoBean, long currentUserId) {
                RouterUtil.getInstance().toRedPacketDetail(ClubChatActivity.this, packetInfoBean, currentUserId);
            }

            @Override
            public void clickGameRedPacketDetail(AdventurePacketInfoBean packetInfoBean, long currentUserId) {
                Intent intent = new Intent(ClubChatActivity.this, GameRedPacketDetailActivity.class);
                intent.putExtras(GameRedPacketDetailActivity.createBundle(packetInfoBean, currentUserId));
                ClubChatActivity.this.startActivity(intent);
            }

            @Override
            public void onShareRoomClick(View view, int position, Type3010.DataBean.RoomBean roomBean, MessageInfo messageInfo) {
                enterRoom(roomBean.getId());
            }

            @Override
            public void onPrivateActivityClick(View view, int position, Type3012.DataBean.PartyBean partyBean) {
                RouterUtil.getInstance().toActivityDetail(ClubChatActivity.this, partyBean.getId());
            }
        });

        // Only a freshly created club gets the invite prompt.
        if (isCreate) {
            showInvitePop();
        }
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void initAfterView() {
        super.initAfterView();
        refreshClubTaskInfo();
        refreshGameTaskInfos();
        TUIKit.addIMEventListener(mIMListener);
    }

    /**
     * Reacts only to custom IM elements and ignores every other kind of message.
     */
    private IMEventListener mIMListener = new IMEventListener() {
        @Override
        public void onNewMessage(V2TIMMessage message) {
            super.onNewMessage(message);
            try {
                switch (message.getElemType()) {//收到新消息
                    case V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM://自定义消息（通知）
                        // The custom payload is decoded as UTF-8 JSON; a missing or non-numeric
                        // "type" throws JSONException, which the catch below logs.
                        String data = new String(message.getCustomElem().getData(), StandardCharsets.UTF_8);
                        JSONObject obj = new JSONObject(data);
                        int type = obj.getInt("type");//通知类型
                        // Any notification type other than 3018 is dropped here, before Gson
                        // parses the whole payload.
                        if (type != 3018) {
                            return;
                        }
                        Gson gson = new Gson();
                        ClubAdventureGameEndedNotify notify = gson.fromJson(data, ClubAdventureGameEndedNotify.class);
                        long selfId = SelfRepository.getInstance().getSelfInfoFromLocal().getUserId();
                        ClubAdventureGameEndedNotify.ClubAdventureGameEndedData data1 = notify.getData();
                        // The game task list is fetched again only when the current user is among
                        // the notification's users; break stops it fetching more than once for a
                        // single message.
                        for (TUser item : data1.getUsers()) {
                            if (selfId != item.getUserId()) {
                                continue;
                            }
                            refreshGameTaskInfos();
                            break;
                        }
                        break;
                }
            } catch (JSONException e) {
                Log.e(TAG, "解析IM扩展消息失败", e);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mChatLayout != null) {
            mChatLayout.exitChat();
        }
        stopTaskTimer();
        stopGameTaskTimer();
        TUIKit.removeIMEventListener(mIMListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be CODE_EXIT_GROUP (1000); any other result from club detail leaves the
        // chat open.
        if (requestCode == CODE_EXIT_GROUP && resultCode == CODE_EXIT_GROUP) {
            finish();
        }
    }

    /**
     * Sets up the vertical game task list; each row's countdown is worked out from server time
     * every time the row is bound.
     */
    private void initGameTaskRv() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRvGameTask.setLayoutManager(layoutManager);
        (mGameTaskAdapter = new BaseQuickAdapter<TaskUndoneBean.TaskBean, BaseViewHolder>(R.layout.app_game_task_item) {
            @Override
            protected void convert(BaseViewHolder holder, TaskUndoneBean.TaskBean item) {
                // Example: endTime minus server time = 125,400 ms, so time = 125 s and the row
                // shows 2 min 5 s; a past endTime is clamped to 0 and shows 0:00.
                long countdown = item.getEndTime() - CommonRepository.getInstance().getServerTime();
                countdown = Math.max(0, countdown);
                int time = (int) (countdown / 1000);
                int min = time / 60;
                int sec = time % 60;
                String countdownStr = String.format(getString(R.string.app_club_chat_adventure_task_countdown), min, sec);
                holder.setText(R.id.tv_game_task_time, countdownStr);

                String desc = String.format(getString(R.string.app_club_chat_adventure_task_desc), item.getContent());
                holder.setText(R.id.tv_game_desc, desc);
            }
        }).addChildClickViewIds(R.id.btn_game_submit);

        // Adventure submission: taskType 1 together with the row's task bean, and the row's type
        // chooses image or video.
        mGameTaskAdapter.setOnItemChildClickListener((adapter1, view1, position) -> {
            if (view1.getId() == R.id.btn_game_submit) {
                int type = mGameTaskAdapter.getItem(position).getType();
                picSelector(type, 1, mGameTaskAdapter.getItem(position));
            }
        });
        mRvGameTask.setAdapter(mGameTaskAdapter);
    }

    /**
     * Confirm goes to the attention list with this club's server id, presumably to invite members;
     * both buttons dismiss the dialog.
     */
    private void showInvitePop() {
        BlackCustomDialog dialog = new BlackCustomDialog(this);
        dialog.setTitleText(getString(R.string.app_club_chat_create_success));
        dialog.setContentText(getString(R.string.app_club_chat_dialog_content));
        dialog.setCancelText(getString(R.string.app_club_chat_wait_say));
        dialog.setConfirmText(getString(R.string.app_club_chat_injoin_member));

        BlackCustomDialog.CacheDialogListener listener = new BlackCustomDialog.CacheDialogListener() {
            @Override
            public void onConfirm() {
                RouterUtil.getInstance().toMyAttention(ClubChatActivity.this, chatInfo.getServerId());
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        };
        dialog.setListener(listener);
        dialog.show();
    }

    /**
     * Loads the club task, fills the description (image wording when type is 0, video wording
     * otherwise) and shows the panel; errors become a toast, and AutoDispose ties the subscription
     * to this activity's lifecycle.
     */
    private void refreshClubTaskInfo() {
        VoiceRepository.getInstance()
                .getClubTaskInfo(chatInfo.getServerId())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(bean -> {
                    taskInfoBean = bean;
                    mTvDesc.setText(String.format(getString(bean.getType() == 0 ? R.string.app_club_chat_club_task_desc_image : R.string.app_club_chat_club_task_desc_video), bean.getContent()));
                    long countdown = bean.getEndTime() - CommonRepository.getInstance().getServerTime();
                    // Clamped to at least 1000 ms. Example: if endTime has already passed, the
                    // timer runs for one second, then its onFinish calls this method again, so
                    // fetches repeat about once per second until a future endTime comes back.
                    countdown = Math.max(1000, countdown);
                    startTaskTimer(countdown);
                    mLlTask.setVisibility(View.VISIBLE);
                }, e -> {
                    CommonUtil.toastThrowable(this, e);
                });
    }

    /**
     * Loads the unfinished adventure tasks, keeps only the ones that still have at least a second
     * left, and drives the two game timers from the shortest and longest remaining time.
     */
    private void refreshGameTaskInfos() {
        VoiceRepository.getInstance()
                .getAdventureTaskUndone(chatInfo.getServerId())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(bean -> {
                    List<TaskUndoneBean.TaskBean> taskBeans = new ArrayList<>();
                    long nowTs = CommonRepository.getInstance().getServerTime();
                    long minCountdown = Long.MAX_VALUE;//最小剩余时间
                    long maxCountdown = 0L;//最大剩余时间
                    // Example: remaining times of 500, 30,000 and 90,000 ms keep two tasks, with
                    // min 30,000 and max 90,000; the 500 ms task is dropped.
                    for (TaskUndoneBean.TaskBean item : bean.getTasks()) {
                        long remaining = item.getEndTime() - nowTs;//剩余时间（毫秒）
                        if (remaining < 1000) {//不足1秒不显示
                            continue;
                        }
                        taskBeans.add(item);
                        minCountdown = Math.min(minCountdown, remaining);
                        maxCountdown = Math.max(maxCountdown, remaining);
                    }
                    mGameTaskAdapter.setList(taskBeans);
                    // Old timers are cancelled before the panel is decided, so an empty result
                    // leaves no timers running; in that case the list only reloads after a
                    // matching IM notification or a submission.
                    stopGameTaskTimer();//停止多余的任务计时器
                    if (taskBeans.size() > 0) {//任务列表不为空，显示，并开始计时器
                        mLlGameTask.setVisibility(View.VISIBLE);
                        startGameTaskTimer(minCountdown, maxCountdown);
                    } else {//否则隐藏
                        mLlGameTask.setVisibility(View.GONE);
                    }
                }, e -> {
                    CommonUtil.toastThrowable(this, e);
                });
    }

    /**
     * Example: 7,385,000 ms gives 7,385 s, then 123 min, which shows as 2 h 3 min; leftover
     * seconds are dropped.
     */
    private void updateTaskCountdown(long millisUntilFinished) {
        int remainingSecond = (int) (millisUntilFinished / 1000);
        int remainingMinute = remainingSecond / 60;//分钟
        int hour = remainingMinute / 60;//小时
        int min = remainingMinute % 60;//分钟
        String textTime = String.format(getString(R.string.app_club_chat_club_task_countdown), hour, min);
        mTvTaskTime.setText(textTime);
    }

    private void startTaskTimer(long countdown) {
        // Cancelling first keeps a single club timer alive; the text is set right away so that it
        // shows the full countdown before the first tick.
        stopTaskTimer();
        updateTaskCountdown(countdown);
        mTaskTimer = new CountDownTimer(countdown, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateTaskCountdown(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // When the club task time runs out, the task is fetched again, which starts a new
                // timer.
                refreshClubTaskInfo();
            }
        };
        mTaskTimer.start();
    }

    private void stopTaskTimer() {
        // Nulling the field makes repeated calls, such as the one from onDestroy, do nothing.
        if (mTaskTimer != null) {
            mTaskTimer.cancel();
            mTaskTimer = null;
        }
    }

    private void startGameTaskTimer(long minMillis, long maxMillis) {
        stopGameTaskTimer();

        //任务列表倒计时
        maxMillis = maxMillis / 1000 * 1000;//抛弃尾数，最多显示到秒
        CountDownTimer taskListCountdownTimer = new CountDownTimer(maxMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rebinding every row makes convert work out each countdown again from server
                // time.
                mGameTaskAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                mGameTaskCountdownTimer = null;
            }
        };
        mGameTaskCountdownTimer = taskListCountdownTimer;
        mGameTaskCountdownTimer.start();

        //任务列表刷新倒计时
        minMillis = minMillis / 1000 * 1000;//抛弃尾数，最多显示到秒
        // The interval equals the total length, so onTick does nothing useful and only onFinish
        // matters.
        CountDownTimer taskListRefreshTimer = new CountDownTimer(minMillis, minMillis) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                mGameTaskRefreshTimer = null;
                // Fetching again once the nearest deadline has passed lets the filter drop the
                // expired task and reset both timers.
                refreshGameTaskInfos();
            }
        };
        mGameTaskRefreshTimer = taskListRefreshTimer;
        mGameTaskRefreshTimer.start();
    }

    /**
     * Cancels and nulls both game timers; called before each restart and from onDestroy.
     */
    private void stopGameTaskTimer() {
        if (mGameTaskCountdownTimer != null) {
            mGameTaskCountdownTimer.cancel();
            mGameTaskCountdownTimer = null;
        }
        if (mGameTaskRefreshTimer != null) {
            mGameTaskRefreshTimer.cancel();
            mGameTaskRefreshTimer = null;
        }
    }

    /**
     * type 0 opens the gallery for images and any other value for video; taskType 0 uploads to the
     * club task, and any other value uploads to the adventure task in taskBeans, which must then
     * be non-null.
     */
    private void picSelector(int type, int taskType, TaskUndoneBean.TaskBean taskBeans) {
        PictureSelector.create(this)
                .openGallery(type == 0 ? PictureMimeType.ofImage() : PictureMimeType.ofVideo())
                .maxSelectNum(1)
                .minSelectNum(1)
                .isPreviewImage(false)
                .isCamera(true)
                .isEnableCrop(true)
                .isEnableCrop(false)//是否裁剪
                .isCompress(true)// 是否压缩
                .recordVideoSecond(60)//录制视频秒数
                .videoMaxSecond(61)// 显示多少秒以内的视频或音频也可适用
                .isPreviewEggs(true)//预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> list) {
                        LocalMedia localMedia = list.get(0);
                        UploadFileInfoBean uploadFileInfoBean = null;
                        if (type == 0) {
                            // Prefers the real file path and falls back to the media path when it
                            // is empty.
                            String path = TextUtils.isEmpty(localMedia.getRealPath()) ? localMedia.getPath() : localMedia.getRealPath();
                            String fileName = FileUtils.getFileName(path);
                            byte[] bytes = FileIOUtils.readFile2BytesByChannel(path);
                            uploadFileInfoBean = new UploadFileInfoBean(fileName, bytes);
                        } else {
                            // With getSize in bytes the quotient is floored, so a file is refused
                            // only at 101 × 1024 × 1024 bytes or more; a refused file shows a
                            // toast and nothing is uploaded.
                            if (localMedia.getSize() / 1024 / 1024 > 100) {
                                Toasty.normal(ClubChatActivity.this, "视频大小不能大于100M").show();
                                return;
                            }
                            String path = TextUtils.isEmpty(localMedia.getRealPath()) ? localMedia.getPath() : localMedia.getRealPath();
                            // Uses the media's own file name when it has one, otherwise the path's
                            // name without its extension; images instead keep the extension.
                            String fileName = TextUtils.isEmpty(localMedia.getFileName()) ? FileUtils.getFileNameNoExtension(path) : localMedia.getFileName();
                            byte[] bytes = FileIOUtils.readFile2BytesByChannel(path);
                            uploadFileInfoBean = new UploadFileInfoBean(fileName, bytes);
                        }

                        // The club branch sends the server id, media type and club task content,
                        // then returns so that the adventure call below is skipped.
                        if (taskType == 0) {
                            VoiceRepository.getInstance().submitClubTask(chatInfo.getServerId(), type, taskInfoBean.getContent(), Collections.singletonList(uploadFileInfoBean))
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(ClubChatActivity.this)))
                                    .subscribe(bean -> {
                                        Toasty.normal(ClubChatActivity.this, "提交成功").show();
                                    }, e -> {
                                        CommonUtil.toastThrowable(ClubChatActivity.this, e);
                                    });
                            return;
                        }

                        // After a successful adventure upload the list is fetched again, so the
                        // submitted task's row can drop off.
                        VoiceRepository.getInstance()
                                .adventureTaskSubmit(taskBeans.getId(), taskBeans.getContent(), Collections.singletonList(uploadFileInfoBean))
                                .observeOn(AndroidSchedulers.mainThread())
                                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(ClubChatActivity.this)))
                                .subscribe(beabn -> {
                                    Toasty.normal(ClubChatActivity.this, "提交成功").show();
                                    refreshGameTaskInfos();
                                }, e -> {
                                    CommonUtil.toastThrowable(ClubChatActivity.this, e);
                                });


                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    private void enterRoom(long roomId) {
        // Passes this activity to EnterRoomHelper to join the room with the given id.
        EnterRoomHelper.getInstance().enterRoom(roomId, null, this);
    }

}
