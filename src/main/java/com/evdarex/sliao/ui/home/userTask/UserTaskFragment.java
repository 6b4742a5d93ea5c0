/*
 * Lists one category of voice tasks (days, weeks or achievements, chosen by the int given to
 * newInstance) in a pull-to-refresh list and turns each row's button into a navigation action or a
 * reward claim. Both onResume and pull-to-refresh call getTaskList, which fetches every category
 * and keeps only the one matching flag. Tapping the button of a state-0 task routes by task type
 * to recharge, the dress-up mall, authentication, a recommended room or the user's own room. If
 * the user is already in a room, showJoinRoomDialog asks for confirmation first. A state-1 tap
 * claims the reward through taskReward, marks the row as state 2 and tells the host activity,
 * which onAttach requires to implement UserTaskFragmentListener.
 */
package com.evdarex.sliao.ui.home.userTask;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ColorUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.VoiceRoomRepository;
import com.evdarex.datacenter.repository.VoiceTaskRepository;
import com.evdarex.datacenter.repository.beans.VoiceTaskBean;
import com.evdarex.datacenter.repository.beans.VoiceTaskListBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.manager.CertifyDialogManager;
import com.evdarex.sliao.ui.home.bean.UserTaskRewardBean;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.sliao.util.EnterRoomHelper;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.uikit.Fragment.BaseFragment;
import com.evdarex.uikit.util.CommonUtil;

import es.dmoral.toasty.Toasty;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Locale;

public class UserTaskFragment extends BaseFragment {

    /**
     * Argument key under which newInstance stores the category and onCreate reads it back.
     */
    private static final String FLAG = "flag";
    /**
     * Category selector: 0 shows days, 1 weeks and 2 achievements; any other value leaves the list
     * as it was.
     */
    private int flag = 0;

    private RecyclerView userTaskRV;
    private SmartRefreshLayout refreshSRL;
    private BaseQuickAdapter<VoiceTaskBean, BaseViewHolder> userTaskAdapter;

    /**
     * The category travels in the arguments Bundle rather than a field, so it is still there when
     * the system recreates the fragment.
     */
    public static UserTaskFragment newInstance(int flag) {
        UserTaskFragment fragment = new UserTaskFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(FLAG, flag);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if the fragment was built without newInstance, so always create
        // it through the factory.
        flag = requireArguments().getInt(FLAG);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        userTaskRV = findViewById(R.id.rv_task_data);
        refreshSRL = findViewById(R.id.srl_refresh);
        refreshSRL.setRefreshHeader(new ClassicsHeader(requireContext()));
        refreshSRL.setRefreshFooter(new ClassicsFooter(requireContext()));
        // A refresh reloads the whole category; there is no paging.
        refreshSRL.setOnRefreshListener(refreshLayout -> {
            getTaskList();
        });

        userTaskRV.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
        (userTaskAdapter = new BaseQuickAdapter<VoiceTaskBean, BaseViewHolder>(R.layout.app_item_home_user_task) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, VoiceTaskBean voiceTaskBean) {
                baseViewHolder.setText(R.id.tv_task_name, voiceTaskBean.getTitle());
                baseViewHolder.setText(R.id.tv_task_context, voiceTaskBean.getContent());
                // A reward label is hidden when its amount is zero, so a task can show one label,
                // both or neither.
                baseViewHolder.setGone(R.id.tv_task_red_packet, voiceTaskBean.getReward().getRedPacket() == 0);
                baseViewHolder.setGone(R.id.tv_task_red_experience, voiceTaskBean.getReward().getExp() == 0);
                // The red packet arrives in hundredths; multiplying by 1.0 forces floating-point
                // division, so 150 becomes "+1.50元" and not "+1元".
                baseViewHolder.setText(R.id.tv_task_red_packet, String.format(Locale.getDefault(),"+%.2f元", voiceTaskBean.getReward().getRedPacket()*1.0/100));
                baseViewHolder.setText(R.id.tv_task_red_experience, String.format(Locale.getDefault(),"+%d", voiceTaskBean.getReward().getExp()));

                Button operationBTN = baseViewHolder.getView(R.id.btn_operation);
                // State 0 and state 1 get two different blue button styles with different text.
                // State 2 drops the background and uses a grey, partly transparent text colour.
                switch (voiceTaskBean.getState()) {
                    case 0:
                        operationBTN.setBackgroundResource(R.drawable.app_storke_ff3e9cff_corners_25dp);
                        operationBTN.setText(R.string.app_home_user_task_user_task_to);
                        operationBTN.setTextColor(ColorUtils.getColor(R.color.app_color_3e9cff));
                        break;
                    case 1:
                        operationBTN.setBackgroundResource(R.drawable.app_solid_ff3e9cff_corners_25dp);
                        operationBTN.setText(R.string.app_home_user_task_user_task_get);
                        operationBTN.setTextColor(ColorUtils.getColor(R.color.white));
                        break;
                    case 2:
                        operationBTN.setBackground(null);
                        operationBTN.setText(R.string.app_home_user_task_user_task_record);
                        operationBTN.setTextColor(Color.parseColor("#99242A38"));
                        break;
                    default:
                }

            }
        }).addChildClickViewIds(R.id.btn_operation);
        // Only btn_operation is registered with addChildClickViewIds, so this fires only for the
        // row's button.
        userTaskAdapter.setOnItemChildClickListener((baseQuickAdapter, view1, position) -> {
            VoiceTaskBean voiceTaskBean = userTaskAdapter.getItem(position);
            // State 0 picks an action by task type and state 1 claims the reward. Other states do
            // nothing.
            switch (voiceTaskBean.getState()) {
                case 0:
                    switch (voiceTaskBean.getType()) {
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 14:
                            // Already in a room: ask before leaving it. Dialog type 1 leads back
                            // to joinRoom, and the return stops the join from running now.
                            if (VoiceRoomRepository.getInstance().getCurrentRoom() != null) {
                                showJoinRoomDialog(1);
                                return;
                            }
                            joinRoom();
                            break;
                        case 2:
                        case 7:
                            RouterUtil.getInstance().toMineRecharge(requireActivity());
                            break;
                        case 8:
                        case 9:
                            RouterUtil.getInstance().toDressUpMall(requireActivity());
                            break;
                        case 1:
                            RouterUtil.getInstance().toAuthentication(requireActivity());
                            break;
                        case 10:
                        case 11:
                        case 12:
                            // Dialog type 0 maps back to joinRecommendGameSingRoom after
                            // confirmation.
                            if (VoiceRoomRepository.getInstance().getCurrentRoom() != null) {
                                showJoinRoomDialog(0);
                                return;
                            }
                            joinRecommendGameSingRoom();
                            break;
                        case 13:
                            // Dialog type 2 maps back to joinRecommendGameGuessRoom after
                            // confirmation.
                            if (VoiceRoomRepository.getInstance().getCurrentRoom() != null) {
                                showJoinRoomDialog(2);
                                return;
                            }
                            joinRecommendGameGuessRoom();
                            break;
                        case 15:
                            // Type 15 opens the user's own room, which first needs fresh user info
                            // to check certification.
                            getSelfUserInfo();
                            break;
                    }
                    break;
                case 1:
                    // The reward amounts are copied at tap time, so the success dialog can show
                    // them without reading the row again.
                    UserTaskRewardBean userTaskRewardBean = new UserTaskRewardBean();
                    userTaskRewardBean.setExp(voiceTaskBean.getReward().getExp());
                    userTaskRewardBean.setRedPacket(voiceTaskBean.getReward().getRedPacket());
                    taskReward(voiceTaskBean.getId(), userTaskRewardBean, position);
                    break;
            }
        });
        userTaskRV.setAdapter(userTaskAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list reloads every time the fragment resumes, so changes made on screens opened from
        // here show up on return.
        getTaskList();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails at attach time, with a message
            // naming the context.
            mListener = (UserTaskFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement UserTaskFragmentListener");
        }
    }

    private void getTaskList() {
        VoiceTaskRepository.getInstance()
                .getTaskList()
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    // doFinally runs after both success and error, so the refresh spinner always
                    // stops. The empty view is set only when the adapter holds no items, for
                    // example after a failed first load or an empty category.
                    refreshSRL.finishRefresh();
                    if (userTaskAdapter.getData().size() == 0) {
                        userTaskAdapter.setEmptyView(R.layout.app_recyclerview_empty);
                    }
                })
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(voiceTaskListBean -> {
                    // The response carries all three categories, and flag picks one. For example,
                    // flag 1 shows getWeeks().getTasks().
                    switch (flag) {
                        case 0:
                            VoiceTaskListBean.TaskBean dayTaskBean = voiceTaskListBean.getDays();
                            userTaskAdapter.setList(dayTaskBean.getTasks());
                            break;
                        case 1:
                            VoiceTaskListBean.TaskBean weekTaskBean = voiceTaskListBean.getWeeks();
                            userTaskAdapter.setList(weekTaskBean.getTasks());
                            break;
                        case 2:
                            VoiceTaskListBean.TaskBean achievementTaskBean = voiceTaskListBean.getAchievements();
                            userTaskAdapter.setList(achievementTaskBean.getTasks());
                        default:
                    }
                    // Load-more is switched off because one response holds the whole category.
                    refreshSRL.setNoMoreData(true);
                }, e -> {
                    CommonUtil.toastThrowable(requireContext(), e);
                });
    }

    // 加入其他房间-闲聊房间
    private void joinRoom() {
        // Asks the server for a recommended room and opens it with the join result. Errors become
        // a toast. The subscription is disposed on ON_DESTROY, like every request here.
        VoiceRoomRepository.getInstance()
                .joinRecommendRoom()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(voiceRoomJoinBean -> {
                    RouterUtil.getInstance().toRoom(requireActivity(), voiceRoomJoinBean);
                }, e -> {
                    CommonUtil.toastThrowable(getContext(), e);
                });
    }

    // 加入其他房间-唱歌房间
    private void joinRecommendGameSingRoom() {
        // Same flow as joinRoom, but asks for a recommended sing-game room.
        VoiceRoomRepository.getInstance()
                .joinRecommendGameSingRoom()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(voiceRoomJoinBean -> {
                    RouterUtil.getInstance().toRoom(requireActivity(), voiceRoomJoinBean);
                }, e -> {
                    CommonUtil.toastThrowable(getContext(), e);
                });
    }

    // 加入其他房间-猜歌房间
    private void joinRecommendGameGuessRoom() {
        // Same flow as joinRoom, but asks for a recommended guess-game room.
        VoiceRoomRepository.getInstance()
                .joinRecommendGameGuessRoom()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(voiceRoomJoinBean -> {
                    RouterUtil.getInstance().toRoom(requireActivity(), voiceRoomJoinBean);
                }, e -> {
                    CommonUtil.toastThrowable(getContext(), e);
                });
    }

    // 任务奖励
    private void taskReward(long id, UserTaskRewardBean userTaskRewardBean, int position) {
        // On success, the dialog shows the amounts captured at tap time. The item at the tap-time
        // position is then set to state 2 and rebound, instead of reloading the list.
        VoiceTaskRepository.getInstance()
                .taskReward(id)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(optional -> {
                    showUserTaskObtainRewardDialog(userTaskRewardBean);

                    VoiceTaskBean voiceTaskBean = userTaskAdapter.getItem(position);
                    voiceTaskBean.setState(2);
                    userTaskAdapter.setData(position, voiceTaskBean);

                    // Notifies the host activity that onAttach stored.
                    if (mListener != null) {
                        mListener.obtainTaskRewardListener();
                    }
                }, e -> {
                    CommonUtil.toastThrowable(getContext(), e);
                });
    }

    // 房间内提示
    private void showJoinRoomDialog(final int type) {
        // Confirmation before switching rooms. type 0 joins a sing room, 1 a recommended room and
        // 2 a guess room, and any other value only dismisses the dialog.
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
                    joinRoom();
                } else if (type == 2) {
                    joinRecommendGameGuessRoom();
                }
            }
        });
        dialog.show();
    }

    // 获取自己的信息后进入自己的房间
    private void getSelfUserInfo() {
        // Fetches the user's info from the server and passes it to enterMyRoom; errors become a
        // toast.
        SelfRepository.getInstance().getSelfUserInfoFromServer()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(
                        selfUserInfo -> enterMyRoom(selfUserInfo),
                        throwable -> CommonUtil.toastThrowable(getContext(), throwable));
    }

    // 未认证提示认证弹窗
    private void enterMyRoom(TUser user) {
        // An uncertified user only sees the certification dialog. A certified user has their own
        // room looked up and entered.
        if (!user.getIsCertified()) {
            CertifyDialogManager.getInstance().showDialog(requireActivity());
        } else {
            SelfRepository.getInstance().getSelfOwnerVoiceRoom()
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(
                            selOwnVoiceRoomBean -> {
                                // A user with no room gets a toast and nothing is entered.
                                if (selOwnVoiceRoomBean.getRoom() == null) {
                                    Toasty.normal(requireContext(), getString(R.string.app_mine_own_room_not_exist))
                                            .show();
                                    return;
                                }

                                // 进入自己的房间不需要输入密码
                                EnterRoomHelper.getInstance()
                                        .enterRoom(selOwnVoiceRoomBean.getRoom().getId(), null, requireActivity());
                            },
                            throwable -> CommonUtil.toastThrowable(getContext(), throwable));
        }

    }

    // 任务领取提示
    private void showUserTaskObtainRewardDialog(UserTaskRewardBean userTaskRewardBean) {
        UserTaskObtainRewardDialog userTaskObtainRewardDialog = new UserTaskObtainRewardDialog(requireActivity());
        userTaskObtainRewardDialog.setData(userTaskRewardBean);
        userTaskObtainRewardDialog.show();
    }

    /**
     * Callback that the host activity must implement; it is called after each successful reward
     * claim.
     */
    public interface UserTaskFragmentListener {

        void obtainTaskRewardListener();
    }

    /**
     * Assigned in onAttach and read after a reward claim.
     */
    private UserTaskFragmentListener mListener;

    @Override
    protected int getLayoutId() {
        return R.layout.app_fragment_user_task;
    }

    @Override
    protected View getStatusBar() {
        return null;
    }

}
