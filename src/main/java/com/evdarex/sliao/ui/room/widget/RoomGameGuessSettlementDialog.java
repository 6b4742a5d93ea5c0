/*
 * Shows the end-of-round ranking for the guessing game as a full-screen, transparent, undimmed
 * dialog fragment. On attach it takes the room's shared view model from the host activity.
 * onCreateDialog inflates the layout, builds the ranking list adapter and observes the result
 * LiveData. A non-null result fills the list and starts a countdown to the result's end time; a
 * null result dismisses the dialog. Tapping a row's avatar opens that player's home page, and
 * tapping its follow button sends a follow request whose success hides that button. The countdown
 * is cancelled on onStop and before any new countdown starts.
 */
package com.evdarex.sliao.ui.room.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.room.GuessRoomActivity;
import com.evdarex.sliao.ui.room.model.RoomGuessViewModel;
import com.evdarex.sliao.ui.room.model.beans.RoomGuessResultBean;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.ThrottleClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Locale;
import java.util.Objects;

public class RoomGameGuessSettlementDialog extends DialogFragment {
    private ImageView selfAvatarIV;
    private ConstraintLayout rootCL;
    private TextView selfNameTV;
    private TextView selfRankNumTV;
    private TextView selfRankScoreTV;
    private Group selfGP;
    private RecyclerView settlementRV;
    private Button returnRoomBTN;
    private TextView downCountTimeTV;
    /**
     * Holds at most one running countdown; startTaskTimer replaces it and stopTaskTimer cancels it
     * and sets it back to null.
     */
    private CountDownTimer mTaskTimer;

    private BaseQuickAdapter<RoomGuessResultBean.PlayerBean, BaseViewHolder> mAdapter;

    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateDialog, so the observe
     * call in onCreateDialog can rely on it being non-null.
     */
    private RoomGuessViewModel viewModel;

    public static RoomGameGuessSettlementDialog newInstance() {
        return new RoomGameGuessSettlementDialog();
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The dialog returned by the superclass is discarded; the AlertDialog built at the end of
        // this method is the one that is shown.
        super.onCreateDialog(savedInstanceState);
        // Inflated without a parent because the view is handed to AlertDialog.setView below rather
        // than attached to a container.
        View rootView = View.inflate(getContext(), R.layout.app_dialog_room_game_guess_settlement, null);
        selfAvatarIV = rootView.findViewById(R.id.iv_self_avatar);
        rootCL = rootView.findViewById(R.id.cl_root);
        selfNameTV = rootView.findViewById(R.id.tv_self_name);
        selfRankNumTV = rootView.findViewById(R.id.tv_self_rank_num);
        selfRankScoreTV = rootView.findViewById(R.id.tv_self_rank_score);
        selfGP = rootView.findViewById(R.id.gp_self);
        settlementRV = rootView.findViewById(R.id.rv_settlement);
        returnRoomBTN = rootView.findViewById(R.id.btn_return_room);
        downCountTimeTV = rootView.findViewById(R.id.tv_down_count_time);

        (mAdapter = new BaseQuickAdapter<RoomGuessResultBean.PlayerBean, BaseViewHolder>(R.layout.app_item_room_game_guess_settlement) {
            @Override
            protected void convert(BaseViewHolder helper, RoomGuessResultBean.PlayerBean item) {
                helper.setText(R.id.tv_rank_num, String.valueOf(item.getRank()));
                helper.setText(R.id.tv_user_name, item.getUser().getNickName());
                // The score is passed through the localized template string, so the surrounding
                // text comes from resources and only the number comes from the bean.
                helper.setText(R.id.tv_user_score, String.format(Locale.getDefault(),
                        getString(R.string.app_room_game_guess_settlement_return_add_score),
                        item.getScore()));
                // 可以关注才显示关注按钮
                helper.setGone(R.id.btn_focus, !item.getIsShowFocus());
                ImageUtil.getInstance().loadAvatar(requireContext(), item.getUser().getPortrait(), helper.getView(R.id.iv_user_avatar));

                // Only ranks 1 to 3 get a frame image. Any other rank passes 0 as the resource id
                // instead of skipping the call, because recycled rows would otherwise keep a
                // top-three frame.
                switch (item.getRank()) {
                    case 1:
                        ImageUtil.getInstance().loadImageLocal(requireContext(),
                                R.mipmap.app_room_game_guess_settlement_avatar_frame1_bg
                                , helper.getView(R.id.iv_frame_avatar));
                        break;
                    case 2:
                        ImageUtil.getInstance().loadImageLocal(requireContext(),
                                R.mipmap.app_room_game_guess_settlement_avatar_frame2_bg
                                , helper.getView(R.id.iv_frame_avatar));
                        break;
                    case 3:
                        ImageUtil.getInstance().loadImageLocal(requireContext(),
                                R.mipmap.app_room_game_guess_settlement_avatar_frame3_bg
                                , helper.getView(R.id.iv_frame_avatar));
                        break;
                    default:
                        ImageUtil.getInstance().loadImageLocal(requireContext(),
                                0
                                , helper.getView(R.id.iv_frame_avatar));
                }

                // This local rootView is the row's own root and shadows the dialog's rootView from
                // the enclosing method.
                View rootView = helper.getView(R.id.cl_item_root);
                // 是否是当前用户
                if (item.getIsSelf()) {
                    // 设置成当前用户背景
                    rootView.setBackgroundResource(R.mipmap.app_room_game_guess_settlement_is_self_bg);
                } else {
                    // 清除背景(避免View重用异常)
                    rootView.setBackground(null);
                }

            }

        }).addChildClickViewIds(R.id.iv_user_avatar, R.id.btn_focus);

        // The item is read from the adapter at click time. Avatar taps navigate and follow-button
        // taps call focusUser; both ids were registered through addChildClickViewIds above.
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            RoomGuessResultBean.PlayerBean item = mAdapter.getItem(position);
            if (view.getId() == R.id.iv_user_avatar) {
                RouterUtil.getInstance().toUserHomeActivity(requireActivity(), item.getUser().getUserId());
            } else if (view.getId() == R.id.btn_focus) {
                // 关注
                focusUser(item.getUser().getUserId(), position);
            }
        });

        settlementRV.setLayoutManager(new LinearLayoutManager(requireContext(), OrientationHelper.VERTICAL, false));
        settlementRV.setAdapter(mAdapter);

        // Observed with the fragment as lifecycle owner, so results are delivered only while it is
        // started, and each new result replaces the whole list and restarts the countdown.
        viewModel.getResult().observe(this, data -> {
            // 游戏结果有数据才展示, 否则关闭
            if (data != null) {
                mAdapter.setList(data.getPlayers());
                // The duration is end time minus server time. For example, an end time of
                // 1,000,000 and a server time of 990,000 give 10,000 ms, a ten-second countdown. A
                // past end time gives a non-positive duration, for which CountDownTimer goes
                // straight to onFinish.
                startTaskTimer(data.getEndTime() - CommonRepository.getInstance().getServerTime());
            } else {
                dismiss();
            }
        });
        // The return button only dismisses; it has no other effect on the room.
        returnRoomBTN.setOnClickListener((ThrottleClickListener) view -> dismiss());
        return new AlertDialog
                .Builder(requireActivity())
                .setView(rootView)
                .create();
    }

    /**
     * The item is captured at click time, and its row is updated when the response arrives if it
     * is still in the list. The second argument to focus is passed through as 0.
     */
    private void focusUser(long otherUserId, int position) {
        RoomGuessResultBean.PlayerBean item = mAdapter.getItem(position);
        // The subscription is disposed through the fragment's lifecycle, so the result is not
        // delivered after the matching teardown event. The callbacks run on the main thread
        // because they touch the adapter.
        SelfRepository.getInstance()
                .focus(otherUserId, 0)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(isFocused -> {
                    // A false result changes nothing and shows no message; only an error produces
                    // a toast.
                    if (isFocused) {
                        item.setIsShowFocus(false);
                        // The row is looked up by the captured object rather than by the clicked
                        // position, because a new result passed to setList can shift or drop rows
                        // before the response arrives.
                        int current = mAdapter.getData().indexOf(item);
                        if (current >= 0) {
                            mAdapter.notifyItemChanged(current);
                        }

                    }
                }, throwable -> CommonUtil.toastThrowable(requireContext(), throwable));
    }

    private void startTaskTimer(long duration) {
        // Cancelling first keeps two timers from writing the label at once when results arrive in
        // quick succession.
        stopTaskTimer();

        mTaskTimer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The conversion uses integer division, so 9,600 ms left shows as 9 seconds.
                downCountTimeTV.setText(String.format(Locale.getDefault(), getString(R.string.app_room_game_guess_settlement), millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // On finish the dialog stays open and the label keeps the last value written by
                // onTick.
                stopTaskTimer();
            }
        }.start();
    }

    private void stopTaskTimer() {
        if (mTaskTimer != null) {
            mTaskTimer.cancel();
            mTaskTimer = null;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        viewModel = ((GuessRoomActivity) requireActivity()).getViewModel();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The countdown is not restarted in onStart, so after the fragment returns to view, the
        // label stays unchanged until another result arrives.
        stopTaskTimer();
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is non-null once onCreateDialog has run; requireNonNull throws otherwise.
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        // The transparent window background and the match-parent size let the layout's own
        // background fill the screen, and a dim amount of 0 leaves the room behind it undarkened.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (layoutParams != null) {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.dimAmount = 0f;
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
        }
    }
}
