/*
 * Shows the end-of-round ranking for a sing game in a fixed-size dialog. It also runs a countdown
 * that ends by asking the host to continue. The host activity must implement the nested listener
 * interface, which onAttach casts the context to. Every button, every avatar tap and the
 * countdown's end go through that listener, and the dialog never dismisses itself. The result bean
 * travels in the fragment arguments and is read back in onCreate. It feeds both the list and the
 * countdown, which onCreateDialog starts and onStop/onStart pause and restart against the same end
 * time.
 */
package com.evdarex.sliao.ui.room.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.room.model.beans.RoomSingResultBean;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SizeUtils;

import org.jetbrains.annotations.NotNull;

import java.util.Locale;
import java.util.Objects;

/**
 * 排行榜弹框
 */
public class RoomGameSingResultDialog extends DialogFragment {

    private static final String ARG_RESULT = "arg_result";

    /**
     * Packs the result into the arguments bundle as a Parcelable, so it comes back with the
     * fragment after recreation. Create the dialog here rather than with the bare constructor,
     * because onCreate requires these arguments.
     */
    public static RoomGameSingResultDialog newInstance(RoomSingResultBean result) {
        RoomGameSingResultDialog t = new RoomGameSingResultDialog();

        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_RESULT, result);
        t.setArguments(bundle);

        return t;
    }

    /**
     * Callbacks the host activity implements; each one receives this dialog instance along with
     * any extra data.
     */
    public interface RoomGameSingResultDialogListener {
        void roomGameSingResultDialogPartyExit(RoomGameSingResultDialog dialog);

        void roomGameSingResultDialogUser(RoomGameSingResultDialog dialog, long userId);

        void roomGameSingResultDialogContinue(RoomGameSingResultDialog dialog);
    }

    private RoomGameSingResultDialogListener mListener;
    private RecyclerView rankRV;
    private TextView countdownTV;
    private Button exitRoomBtn;
    private Button continueGameBtn;
    private BaseQuickAdapter<RoomSingResultBean.PlayerBean, BaseViewHolder> mAdapter;
    private RoomSingResultBean mResult;
    private @Nullable
    CountDownTimer mTaskTimer;
    /**
     * True when onStop cancelled a running countdown; it tells onStart to start a fresh one.
     */
    private boolean mTimerStopped;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requireArguments throws if the fragment was created without newInstance.
        mResult = requireArguments().getParcelable(ARG_RESULT);
    }

    @NonNull
    @NotNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // Inflated with no parent because the view is handed to the AlertDialog through setView
        // below.
        View v = View.inflate(getContext(), R.layout.app_dialog_room_game_record_list, null);
        rankRV = v.findViewById(R.id.rv_rank);
        countdownTV = v.findViewById(R.id.tv_countdown);
        exitRoomBtn = v.findViewById(R.id.btn_exit_room);
        continueGameBtn = v.findViewById(R.id.btn_continue_game);

        mAdapter = new BaseQuickAdapter<RoomSingResultBean.PlayerBean, BaseViewHolder>(R.layout.app_item_room_game_record_list) {
            @Override
            protected void convert(@NotNull @NonNull BaseViewHolder viewHolder, RoomSingResultBean.PlayerBean item) {
                ImageUtil.getInstance().loadAvatar(requireContext(), item.getUser().getPortrait(), viewHolder.getView(R.id.iv_avatar));
                viewHolder.setText(R.id.tv_user_name, item.getUser().getNickName());
                // With zero attempts a fixed string is shown, which also keeps the rate from
                // dividing by zero. Otherwise the count and the success rate in percent are
                // formatted; for example, 3 successes out of 4 gives 3.0 / 4.0 * 100 = 75.0.
                viewHolder.setText(R.id.tv_content,
                        item.getCount() == 0 ? getString(R.string.app_room_game_sing_dialog_game_rank_list0) :
                        String.format(Locale.getDefault(), getString(R.string.app_room_game_sing_dialog_game_rank_list), item.getCount(),
                                item.getSuccessCount() * 1.0 / (item.getCount() * 1.0) * 100)
                );

                // Layout position picks the rank badge. Rows 0 to 2 also load an avatar frame, and
                // rows 3 to 5 pass resource id 0 for the frame. Rows past 5 match no case and
                // leave both images as they were.
                switch (viewHolder.getLayoutPosition()) {
                    case 0:
                        ImageUtil.getInstance().loadImageLocal(requireContext(), R.mipmap.app_room_game_sing_rank_list1, viewHolder.getView(R.id.iv_num));
                        ImageUtil.getInstance().loadImageLocal(requireContext(), R.mipmap.app_room_game_sing_rank1, viewHolder.getView(R.id.iv_frame_avatar));
                        break;
                    case 1:
                        ImageUtil.getInstance().loadImageLocal(requireContext(), R.mipmap.app_room_game_sing_rank_list2, viewHolder.getView(R.id.iv_num));
                        ImageUtil.getInstance().loadImageLocal(requireContext(), R.mipmap.app_room_game_sing_rank2, viewHolder.getView(R.id.iv_frame_avatar));
                        break;
                    case 2:
                        ImageUtil.getInstance().loadImageLocal(requireContext(), R.mipmap.app_room_game_sing_rank_list3, viewHolder.getView(R.id.iv_num));
                        ImageUtil.getInstance().loadImageLocal(requireContext(), R.mipmap.app_room_game_sing_rank3, viewHolder.getView(R.id.iv_frame_avatar));
                        break;
                    case 3:
                        ImageUtil.getInstance().loadImageLocal(requireContext(), R.mipmap.app_room_game_sing_rank_list4, viewHolder.getView(R.id.iv_num));
                        ImageUtil.getInstance().loadImageLocal(requireContext(), 0, viewHolder.getView(R.id.iv_frame_avatar));
                        break;
                    case 4:
                        ImageUtil.getInstance().loadImageLocal(requireContext(), R.mipmap.app_room_game_sing_rank_list5, viewHolder.getView(R.id.iv_num));
                        ImageUtil.getInstance().loadImageLocal(requireContext(), 0, viewHolder.getView(R.id.iv_frame_avatar));
                        break;
                    case 5:
                        ImageUtil.getInstance().loadImageLocal(requireContext(), R.mipmap.app_room_game_sing_rank_list6, viewHolder.getView(R.id.iv_num));
                        ImageUtil.getInstance().loadImageLocal(requireContext(), 0, viewHolder.getView(R.id.iv_frame_avatar));
                        break;
                }
            }
        };
        // Only the avatar is registered as a clickable child; a tap reports the user id of that
        // row's player to the host.
        mAdapter.addChildClickViewIds(R.id.iv_avatar);
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> mListener.roomGameSingResultDialogUser(RoomGameSingResultDialog.this,
                mAdapter.getItem(position).getUser().getUserId()));
        rankRV.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
        rankRV.setAdapter(mAdapter);

        exitRoomBtn.setOnClickListener(view -> {
            mListener.roomGameSingResultDialogPartyExit(RoomGameSingResultDialog.this);
        });

        continueGameBtn.setOnClickListener(view -> {
            mListener.roomGameSingResultDialogContinue(RoomGameSingResultDialog.this);
        });

        mAdapter.setList(mResult.getPlayers());

        // Remaining time is end time minus server time, used as milliseconds; for example, an end
        // time 15,000 ahead starts a 15-second countdown. If that time has already passed,
        // CountDownTimer.start calls onFinish at once. In that case the continue callback fires
        // while the dialog is still being created.
        startTaskTimer(mResult.getEndTime() - CommonRepository.getInstance().getServerTime());

        return new AlertDialog.Builder(requireActivity())
                .setView(v)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the size and appearance are reapplied whenever the dialog
        // becomes visible. It sets 338 x 547 dp, centred, with no dimming behind and a transparent
        // window background.
        Window win = Objects.requireNonNull(getDialog()).getWindow();
        win.setWindowAnimations(R.style.app_dialog_animation);
        win.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = win.getAttributes();
        if (params != null) {
            params.height = SizeUtils.dp2px(547);
            params.width = SizeUtils.dp2px(338);
            params.dimAmount = 0f;
            params.gravity = Gravity.CENTER;
            win.setAttributes(params);
        }
        // Taps outside the dialog do not cancel it.
        getDialog().setCanceledOnTouchOutside(false);
        // Recomputes the remaining time instead of resuming, so the time spent stopped is counted.
        // If the end time passed meanwhile, the new timer finishes immediately.
        if (mTimerStopped) {
            mTimerStopped = false;
            startTaskTimer(mResult.getEndTime() - CommonRepository.getInstance().getServerTime());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // A running countdown is stopped here and restarted in onStart against the same end time.
        mTimerStopped = mTaskTimer != null;
        stopTaskTimer();
    }

    @Override
    public void onAttach(@NonNull @NotNull Context context) {
        super.onAttach(context);

        // onAttach runs before onCreateDialog, so mListener is set before any click or timer
        // callback can use it. A host that does not implement the interface fails here with a
        // ClassCastException.
        try {
            mListener = (RoomGameSingResultDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement CommonShareDialogListener");
        }
    }

    private void startTaskTimer(long time) {
        // Cancelling first keeps at most one countdown alive for this dialog.
        stopTaskTimer();

        // Ticks once per second; the label shows whole seconds left by integer division, so 9,400
        // ms remaining shows 9.
        mTaskTimer = new CountDownTimer(time, 1000) {
            @SuppressLint({"SetTextI18n", "StringFormatMatches"})
            @Override
            public void onTick(long millisUntilFinished) {
                countdownTV.setText(String.format(Locale.getDefault(), getString(R.string.app_room_game_sing_dialog_game_rank_list_result), millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Clearing mTaskTimer here means a later onStop records no running timer, so
                // onStart will not restart a countdown that has already finished.
                stopTaskTimer();
                mListener.roomGameSingResultDialogContinue(RoomGameSingResultDialog.this);
            }
        };
        mTaskTimer.start();
    }

    /**
     * Safe to call when no timer exists; it then does nothing.
     */
    private void stopTaskTimer() {
        if (mTaskTimer != null) {
            mTaskTimer.cancel();
            mTaskTimer = null;
        }
    }
}
