/*
 * Draws one seat of the sing-game room: background, avatar, name, seat number, a state label, a
 * speaking wave and a zoom effect. Every constructor calls initViews, which inflates the layout
 * into this LinearLayout and caches the child views. bindModel then wires each LiveData of the
 * seat model to those views under the given lifecycle owner. LiveData stops delivering updates
 * once that owner is destroyed. The only state held here is the current zoom AnimatorSet, which
 * setZoom and onDetachedFromWindow share.
 */
package com.evdarex.sliao.ui.room.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.opensource.svgaplayer.SVGAImageView;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.room.model.RoomSingSeatModel;
import com.evdarex.uikit.util.ImageUtil;

import pl.droidsonroids.gif.GifImageView;

public class RoomGameSingSeat extends LinearLayout {

    private ImageView seatBgIV;// 座位背景
    private ImageView avatarIV;// 头像
    private SVGAImageView waveMaleSVGAIV;// 男声音频动画
    private SVGAImageView waveFemaleSVGAIV;// 女声音频动画
    private ImageView emotionIV;// 表情
    private GifImageView emotionGIF;// 表情
    private TextView gameStateTV;// 游戏状态
    private TextView seatNumTV;// 座位号
    private TextView userNameTV;// 用户名
    private FrameLayout seatFL; // 座位FL
    /**
     * The zoom animation in progress, or null once it has ended or been cancelled; starting a new
     * zoom cancels the old one.
     */
    private AnimatorSet mAnimatorSet;

    public RoomGameSingSeat(Context context) {
        super(context);

        initViews();
    }

    public RoomGameSingSeat(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public RoomGameSingSeat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    /**
     * Each call adds a new set of observers, so binding again with the same owner stacks them on
     * top of the earlier ones.
     */
    public void bindModel(LifecycleOwner lifecycleOwner, RoomSingSeatModel model) {
        model.getTag().observe(lifecycleOwner, tag -> {
            // Tag chooses the seat background and state label. Tags 0 and 1 load a seat background
            // image, and tags 2 to 5 pass resource id 0 instead. Tags 3 and 4 use a different
            // label background from the other cases. Any other value changes nothing.
            switch (tag) {
                case 0:
                    ImageUtil.getInstance().loadImageLocal(getContext(), R.mipmap.app_room_game_sing_forbbiden, seatBgIV);
                    gameStateTV.setText(R.string.app_room_game_sing_game_user_state6);
                    gameStateTV.setBackgroundResource(R.drawable.app_solid_99000000_corners_7dp);
                    break;
                case 1:
                    ImageUtil.getInstance().loadImageLocal(getContext(), R.mipmap.app_room_game_sing_empty, seatBgIV);
                    gameStateTV.setText(R.string.app_room_game_sing_game_user_state5);
                    gameStateTV.setBackgroundResource(R.drawable.app_solid_99000000_corners_7dp);
                    break;
                case 2:
                    ImageUtil.getInstance().loadImageLocal(getContext(), 0, seatBgIV);
                    gameStateTV.setText(R.string.app_room_game_sing_game_user_state2);
                    gameStateTV.setBackgroundResource(R.drawable.app_solid_99000000_corners_7dp);
                    break;
                case 3:
                    ImageUtil.getInstance().loadImageLocal(getContext(), 0, seatBgIV);
                    gameStateTV.setText(R.string.app_room_game_sing_game_user_state);
                    gameStateTV.setBackgroundResource(R.drawable.app_btn_bg_ea477e_to_ff993f_7);
                    break;
                case 4:
                    ImageUtil.getInstance().loadImageLocal(getContext(), 0, seatBgIV);
                    gameStateTV.setText(R.string.app_room_game_sing_game_user_gaming);
                    gameStateTV.setBackgroundResource(R.drawable.app_btn_bg_ea477e_to_ff993f_7);
                    break;
                case 5:
                    ImageUtil.getInstance().loadImageLocal(getContext(), 0, seatBgIV);
                    gameStateTV.setText(R.string.app_room_game_sing_game_user_state4);
                    gameStateTV.setBackgroundResource(R.drawable.app_solid_99000000_corners_7dp);
                    break;
            }
        });

        model.getSeatNo().observe(lifecycleOwner, integer -> seatNumTV.setText(String.valueOf(integer)));

        model.getUser().observe(lifecycleOwner, user -> {
            // A null user empties the seat: any pending avatar load is cancelled before the
            // drawable and name are cleared.
            if (user == null) {
                ImageUtil.getInstance().cancelLoadImage(getContext(), avatarIV);
                avatarIV.setImageDrawable(null);
                userNameTV.setText("");
            } else {
                ImageUtil.getInstance().loadAvatar(getContext(), user.getPortrait(), avatarIV);
                userNameTV.setText(user.getNickName());
            }
        });

        model.getIsSpeaking().observe(lifecycleOwner, isSpeaking -> {
            if (isSpeaking) {
                // The user is read at the moment speaking starts. Gender 0 picks the female wave,
                // and a null user or any other gender picks the male one.
                TUser user = model.getUser().getValue();
                SVGAImageView view = ((user != null) && (user.getGender() == 0)) ? waveFemaleSVGAIV : waveMaleSVGAIV;
                view.setVisibility(VISIBLE);
                view.setLoops(0);
                view.startAnimation();
            } else {
                // Both waves are hidden and stopped because which one was started is not recorded.
                waveMaleSVGAIV.setVisibility(GONE);
                waveMaleSVGAIV.stopAnimation(false);

                waveFemaleSVGAIV.setVisibility(GONE);
                waveFemaleSVGAIV.stopAnimation(false);
            }
        });

        model.getIsSinging().observe(lifecycleOwner, isSinging -> {
            // Singing targets scale 1.25 and not singing targets 0.8.
            if (isSinging) setZoom(1.25f);
            else setZoom(0.8f);
        });
    }

    // 初始化View
    private void initViews() {
        // Passing this as the root attaches the inflated layout's children directly to this view.
        inflate(getContext(), R.layout.app_widget_room_game_sing_seat, this);

        seatBgIV = findViewById(R.id.iv_seat_bg);
        avatarIV = findViewById(R.id.iv_seat_avatar);
        waveMaleSVGAIV = findViewById(R.id.svga_iv_wave_male);
        waveFemaleSVGAIV = findViewById(R.id.svga_iv_wave_female);
        emotionIV = findViewById(R.id.iv_emotion);
        emotionGIF = findViewById(R.id.giv_emotion);
        gameStateTV = findViewById(R.id.tv_game_state);
        seatNumTV = findViewById(R.id.tv_seat_num);
        userNameTV = findViewById(R.id.tv_user_name);
        seatFL = findViewById(R.id.fl_seat);
    }

    // 座位缩放动画
    private void setZoom(float pivot) {
        // Each call animates the seat frame from scale 1 to the target over 300 ms with
        // acceleration, so a change first jumps back to 1. For example, stopping singing runs 1 to
        // 0.8, not 1.25 to 0.8.
        if (mAnimatorSet != null) mAnimatorSet.cancel();
        mAnimatorSet = new AnimatorSet();

        ObjectAnimator animator1 = ObjectAnimator.ofFloat(seatFL, "scaleX", 1f, pivot);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(seatFL, "scaleY", 1f, pivot);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(userNameTV, "scaleX", 1f, pivot);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(userNameTV, "scaleY", 1f, pivot);
        mAnimatorSet.playTogether(animator1, animator2);
        mAnimatorSet.setInterpolator(new AccelerateInterpolator());
        mAnimatorSet.setDuration(300);
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears the field only if the ending set is still the current one, so an end
                // callback from a replaced set cannot null out a newer set.
                if (mAnimatorSet == animation) mAnimatorSet = null;
            }
        });
        mAnimatorSet.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancelling on detach stops the animation from driving a view that has left the window
        // and drops the reference.
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
    }
}
