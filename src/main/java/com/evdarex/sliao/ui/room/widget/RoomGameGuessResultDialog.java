/*
 * A full-screen overlay showing the result of a guessing round in one of three states chosen by
 * the state argument: success, failure or game end. onAttach takes the shared view model from the
 * hosting GuessRoomActivity, and onCreateView binds the views and registers one observer on the
 * LiveData for that state. On success the observer fills the scores and the player card, then
 * places the card over that player's seat view in the activity, hides the seat and scales the card
 * in. onPause makes the hidden seat visible again.
 */
package com.evdarex.sliao.ui.room.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.DialogFragment;

import io.github.florent37.shapeofview.shapes.CircleView;
import com.gyf.immersionbar.ImmersionBar;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.room.GuessRoomActivity;
import com.evdarex.sliao.ui.room.model.RoomGuessViewModel;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SpanUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;
import java.util.Objects;

public class RoomGameGuessResultDialog extends DialogFragment {

    /**
     * State values passed to newInstance; the IntDef below lets lint restrict the argument to
     * these three.
     */
    public static final int SHARE_DIALOG_STATE_SUCCESS = 0;
    public static final int SHARE_DIALOG_STATE_FAILE = 1;
    public static final int SHARE_DIALOG_STATE_END = 2;

    @IntDef(value = {SHARE_DIALOG_STATE_SUCCESS, SHARE_DIALOG_STATE_FAILE, SHARE_DIALOG_STATE_END})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DialogState {
    }

    /**
     * Bundle key for the dialog state read in onCreateView.
     */
    private static final String TAG_STATE = "state";
    //gif放背景
    private ImageView successBGIV;
    //标题
    private ImageView successIconIV;
    //主题内容  通用
    private TextView rightKeyTV;
    //副标题提示
    private TextView resultContextTV;
    //头像
    private CircleView avatarCLV;
    //用户头像
    private ImageView userAvatarIV;
    //主讲人加分
    private TextView addScoreTV;
    //  游戏总分
    private TextView gameStateTV;
    //   座位号
    private TextView seatNumTV;
    //用户名
    private TextView userNameTV;

    /**
     * Holds the running header animation and is set back to null when the animation ends.
     */
    private AnimatorSet mAnimatorSet;
    private ConstraintLayout userPlayerCL;
    private ConstraintLayout rootCL;
    /**
     * Activity seat view that the player card overlays; it is kept so that onPause can make it
     * visible again.
     */
    private RoomGamePlayGuessSeat seat = null;
    /**
     * Assigned in onAttach, which runs before onCreateView, so the observers registered there
     * always have a model.
     */
    private RoomGuessViewModel viewModel;

    public static RoomGameGuessResultDialog newInstance(int state) {
        final RoomGameGuessResultDialog dialog = new RoomGameGuessResultDialog();
        final Bundle args = new Bundle();
        args.putInt(TAG_STATE, state);
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.app_dialog_room_game_guess_result, container);
        rootCL = v.findViewById(R.id.cl_root);
        successBGIV = v.findViewById(R.id.iv_success_bg);
        successIconIV = v.findViewById(R.id.iv_success_icon);
        rightKeyTV = v.findViewById(R.id.tv_right_key);
        resultContextTV = v.findViewById(R.id.tv_result_context);
        avatarCLV = v.findViewById(R.id.clv_avatar);
        userAvatarIV = v.findViewById(R.id.iv_user_avatar);
        addScoreTV = v.findViewById(R.id.tv_add_score);
        gameStateTV = v.findViewById(R.id.tv_game_state);
        seatNumTV = v.findViewById(R.id.tv_seat_num);
        userNameTV = v.findViewById(R.id.tv_user_name);
        userPlayerCL = v.findViewById(R.id.cl_user_player);


        // requireArguments throws if no arguments were set. A state outside 0 to 2 matches no
        // case, so no observer is registered and the layout stays as inflated.
        final Bundle arguments = requireArguments();
        final int state = arguments.getInt(TAG_STATE);
        switch (state) {
            case SHARE_DIALOG_STATE_SUCCESS:
                initSuccess();
                break;
            case SHARE_DIALOG_STATE_FAILE:
                initFailed();
                break;
            case SHARE_DIALOG_STATE_END:
                initEnd();
                break;
        }
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Makes the dialog fragment full screen so that the overlay covers the status bar area
        // too.
        ImmersionBar
                .with(this)
                .fullScreen(true)
                .init();
    }

    /**
     * The end state hides the background, the result line and the player card, and shows only the
     * end title and the topic.
     */
    private void initEnd() {
        viewModel
                .getPlayEnd()
                .observe(this, bean -> {
                    if (bean != null) {
                        successBGIV.setVisibility(View.GONE);

                        successIconIV.setVisibility(View.VISIBLE);
                        ImageUtil
                                .getInstance()
                                .loadImageLocal(
                                        requireContext(),
                                        R.mipmap.app_room_game_guess_play_success_title_end,
                                        successIconIV
                                );

                        resultContextTV.setVisibility(View.GONE);

                        rightKeyTV.setText(bean.getTopic());

                        userPlayerCL.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * The failure state ends up like the end state: the background and the player card are hidden,
     * and the failure title and the topic are shown.
     */
    private void initFailed() {
        viewModel
                .getFailed()
                .observe(this, bean -> {
                    if (bean != null) {
                        successBGIV.setVisibility(View.VISIBLE);
                        successBGIV.setVisibility(View.GONE);

                        successIconIV.setVisibility(View.VISIBLE);
                        ImageUtil
                                .getInstance()
                                .loadImageLocal(
                                        requireContext(),
                                        R.mipmap.app_room_game_guess_play_success_title_faile,
                                        successIconIV
                                );

                        resultContextTV.setVisibility(View.GONE);

                        rightKeyTV.setText(bean.getTopic());

                        userPlayerCL.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * The success title depends on whether the guessing player is the current user.
     */
    private void initSuccess() {
        viewModel
                .getSuccess()
                .observe(this, bean -> {
                    if (bean != null) {
                        successBGIV.setVisibility(View.VISIBLE);
                        successIconIV.setVisibility(View.VISIBLE);
                        if (bean.getIsSelf()) {
                            ImageUtil
                                    .getInstance()
                                    .loadImageLocal(
                                            requireContext(),
                                            R.mipmap.app_room_game_guess_play_success_title,
                                            successIconIV
                                    );
                        } else {
                            ImageUtil
                                    .getInstance()
                                    .loadImageLocal(
                                            requireContext(),
                                            R.mipmap.app_room_game_guess_play_success_title_ta,
                                            successIconIV
                                    );
                        }
                        // The player label is followed by the score text. SpanUtils applies the
                        // yellow colour to the last appended segment only; for example, a score of
                        // 3 yields the label plus the formatted "3" text in yellow.
                        SpanUtils
                                .with(resultContextTV)
                                .append(getString(R.string.app_room_game_guess_result_player))
                                .append(String.format(
                                        Locale.getDefault(),
                                        getString(R.string.app_room_game_guess_result_add_score),
                                        bean.getPlayerAddScore()
                                ))
                                .setForegroundColor(Color.parseColor("#F6C225"))
                                .create();

                        //主讲人
                        addScoreTV.setText(String.format(
                                Locale.getDefault(),
                                getString(R.string.app_room_game_guess_result_add_score),
                                bean.getAnswerAddScore()
                        ));

                        // The total score and the seat number are shown as plain numbers.
                        rightKeyTV.setText(bean.getTopic());
                        gameStateTV.setText(String.valueOf(bean.getScore()));
                        seatNumTV.setText(String.valueOf(bean.getSeatNo()));
                        userNameTV.setText(bean.getUser().getNickName());
                        ImageUtil.getInstance().loadAvatar(requireContext(), bean.getUser().getPortrait(), userAvatarIV);


                        // Called last so the card is fully filled in before it is moved over the
                        // seat and animated.
                        initPlayerPosition(bean.getSeatNo());
                    }
                });
    }

    /**
     * Maps seat numbers 1 to 6 to the activity's seat views and shows the card. Any other number
     * hides the card, and seat keeps whatever it held before.
     */
    private void initPlayerPosition(int seatNo) {
        switch (seatNo) {
            case 1:
                seat = requireActivity().findViewById(R.id.rpgs_seat1);
                userPlayerCL.setVisibility(View.VISIBLE);
                break;
            case 2:
                seat = requireActivity().findViewById(R.id.rpgs_seat2);
                userPlayerCL.setVisibility(View.VISIBLE);
                break;
            case 3:
                seat = requireActivity().findViewById(R.id.rpgs_seat3);
                userPlayerCL.setVisibility(View.VISIBLE);
                break;
            case 4:
                seat = requireActivity().findViewById(R.id.rpgs_seat4);
                userPlayerCL.setVisibility(View.VISIBLE);
                break;
            case 5:
                seat = requireActivity().findViewById(R.id.rpgs_seat5);
                userPlayerCL.setVisibility(View.VISIBLE);
                break;
            case 6:
                seat = requireActivity().findViewById(R.id.rpgs_seat6);
                userPlayerCL.setVisibility(View.VISIBLE);
                break;
            default:
                userPlayerCL.setVisibility(View.GONE);
                break;
        }


        if (seat != null) {
            //设置位置提前
            int[] l = new int[2];
            seat.getLocationInWindow(l);
            ConstraintSet set = new ConstraintSet();
            // Cloning the root's current constraints means that only the two margins change when
            // the set is applied back.
            set.clone(rootCL);
            set.setMargin(R.id.cl_user_player, ConstraintSet.TOP, l[1]);
            set.setMargin(R.id.cl_user_player, ConstraintSet.START, l[0]);
            set.applyTo(rootCL);

            // INVISIBLE rather than GONE keeps the seat's space in the activity layout, so the
            // other seats do not shift while the card stands in for it.
            seat.setVisibility(View.INVISIBLE);
            startHeaderAnim();
        }
    }

    /**
     * Both axes scale together from 3x down to 1x and then to 1.05x over 1000 ms with a
     * decelerating curve, so the card settles slightly enlarged.
     */
    private void startHeaderAnim() {
        mAnimatorSet = new AnimatorSet();
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(userPlayerCL, "scaleX", 3f, 1f, 1.05f);
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(userPlayerCL, "scaleY", 3f, 1f, 1.05f);
        ObjectAnimator.ofFloat(addScoreTV, "scaleY", 0, 1f);
        //两个动画同时执行
        mAnimatorSet.play(objectAnimator1).with(objectAnimator2);
        mAnimatorSet.setInterpolator(new DecelerateInterpolator());
        mAnimatorSet.setDuration(1000);
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Drops the reference once the animation has finished.
                mAnimatorSet = null;
            }
        });
        mAnimatorSet.start();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The cast requires the host to be GuessRoomActivity; any other host throws a
        // ClassCastException here.
        viewModel = ((GuessRoomActivity) requireActivity()).getViewModel();
    }


    @Override
    public void onStart() {
        super.onStart();


        // Transparent window background, full width and height, a 0.5 dim and centred gravity make
        // the dialog cover the screen, which the seat coordinates used for the card rely on.
        final Window window = Objects.requireNonNull(getDialog()).getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);

        final WindowManager.LayoutParams params = window.getAttributes();
        if (params != null) {
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.dimAmount = 0.5f;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }

        // Touches outside the content do not dismiss the result.
        getDialog().setCanceledOnTouchOutside(false);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Restores the seat hidden in initPlayerPosition once the dialog is paused.
        if (seat != null) {
            seat.setVisibility(View.VISIBLE);
        }
    }
}
