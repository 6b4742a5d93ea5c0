/*
 * A seat view for the guessing game that mirrors a RoomGuessSeatModel. Every constructor runs
 * initViews, which inflates the layout into this view and looks up its children once. bindModel
 * then registers one LiveData observer per model field, tied to the given owner. Several observers
 * read sibling fields through getValue so that fields combine: the empty flag takes precedence
 * over the forbidden flag for the background, the score is shown only while the tag is 4, and the
 * user's gender picks which speaking wave plays.
 */
package com.evdarex.sliao.ui.room.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;

import com.opensource.svgaplayer.SVGAImageView;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.room.model.RoomGuessSeatModel;
import com.evdarex.uikit.util.ImageUtil;

import pl.droidsonroids.gif.GifImageView;

public class RoomGamePlayGuessSeat extends ConstraintLayout {

    private ImageView seatBgIV;
    private ImageView avatarIV;
    private ImageView emotionIV;
    private GifImageView emotionGIF;
    private SVGAImageView waveMaleSVGAIV;
    private SVGAImageView waveFemaleSVGAIV;
    private TextView gameStateTV;
    private TextView seatNumTV;
    private TextView userNameTV;
    private TextView stateTV;

    /**
     * Set by bindModel; the update helpers read it and are called only from observers registered
     * after it is set.
     */
    private RoomGuessSeatModel mModel;

    public RoomGamePlayGuessSeat(Context context) {
        super(context);
        initViews();
    }

    public RoomGamePlayGuessSeat(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RoomGamePlayGuessSeat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void bindModel(LifecycleOwner owner, RoomGuessSeatModel model) {
        mModel = model;

        // 绑定座位标签
        mModel.getTag().observe(owner, tag -> {
            // Tag 0 hides the label but keeps its space, tags 1 to 3 show fixed texts on two
            // background styles, and tag 4 shows the score. Any other value leaves the label as it
            // was.
            switch (tag) {
                case 0:
                    gameStateTV.setVisibility(INVISIBLE);
                    break;
                case 1:
                    gameStateTV.setVisibility(VISIBLE);
                    gameStateTV.setText(R.string.app_room_game_sing_game_user_state6);
                    gameStateTV.setBackgroundResource(R.drawable.app_solid_99000000_corners_7dp);
                    break;
                case 2:
                    gameStateTV.setVisibility(VISIBLE);
                    gameStateTV.setText(R.string.app_room_game_sing_game_user_state2);
                    gameStateTV.setBackgroundResource(R.drawable.app_solid_99000000_corners_7dp);
                    break;
                case 3:
                    gameStateTV.setVisibility(VISIBLE);
                    gameStateTV.setText(R.string.app_room_game_sing_game_user_state);
                    gameStateTV.setBackgroundResource(R.drawable.app_btn_bg_ea477e_to_ff993f_7);
                    break;
                case 4:
                    // 分数
                    gameStateTV.setVisibility(VISIBLE);
                    // updateScore reads the tag through getValue, which already holds 4 when this
                    // observer runs. The score observer below covers score changes that arrive
                    // while the tag stays 4.
                    updateScore();
                    gameStateTV.setBackgroundResource(R.drawable.app_btn_bg_ea477e_to_ff993f_7);
                    break;
            }
        });

        // 绑定是否显示空房位背景
        mModel.getIsShowEmpty().observe(owner, aBoolean -> {
            // Both flags call the same helper, so the background always reflects both values
            // regardless of which one changed.
            updateSeatBg();
        });
        // 绑定是否显示禁麦背景
        mModel.getIsShowForbidden().observe(owner, aBoolean -> {
            updateSeatBg();
        });

        mModel.getUser().observe(owner, user -> {
            // A null user clears the avatar and hides the name, which leaves an empty seat with no
            // stale picture.
            if (user == null) {
                avatarIV.setImageDrawable(null);
                userNameTV.setVisibility(GONE);
            } else {
                ImageUtil.getInstance().loadAvatar(getContext(), user.getPortrait(), avatarIV);
                userNameTV.setVisibility(VISIBLE);
                userNameTV.setText(user.getNickName());
            }
        });

        mModel.getScore().observe(owner, aInteger -> {
            updateScore();
        });

        mModel.getStatus().observe(owner, status -> {
            if (TextUtils.isEmpty(status)) {
                stateTV.setVisibility(GONE);
            } else {
                stateTV.setText(status);
                stateTV.setVisibility(VISIBLE);
            }
        });

        // The seat number is shown as given, with no offset applied.
        mModel.getSeatNo().observe(owner, seatNo -> {
            seatNumTV.setText(String.valueOf(seatNo));
        });

        mModel.getIsSpeaking().observe(owner, aBoolean -> {
            if(aBoolean){
                TUser user = mModel.getUser().getValue();
                SVGAImageView waveSVGAIV;
                // Gender 0 picks the female wave. Any other gender, or no user at all, picks the
                // male wave, and only the chosen one is started with loops set to 0.
                if(user != null && user.getGender() == 0){
                    waveSVGAIV = waveFemaleSVGAIV;
                }else{
                    waveSVGAIV = waveMaleSVGAIV;
                }
                waveSVGAIV.setVisibility(VISIBLE);
                waveSVGAIV.setLoops(0);
                waveSVGAIV.startAnimation();
            }else{
                // Stopping hides and stops both waves, because the one that started depended on
                // the user's gender at that time.
                waveMaleSVGAIV.setVisibility(GONE);
                waveMaleSVGAIV.stopAnimation(false);
                waveFemaleSVGAIV.setVisibility(GONE);
                waveFemaleSVGAIV.stopAnimation(false);
            }
        });

    }

    private void initViews() {
        // The layout is inflated into this ConstraintLayout itself, which is why the lookups below
        // can call findViewById on this view.
        inflate(getContext(), R.layout.app_widget_room_game_play_guess, this);

        seatBgIV = findViewById(R.id.iv_seat_bg);
        avatarIV = findViewById(R.id.iv_seat_avatar);
        waveMaleSVGAIV = findViewById(R.id.svga_iv_wave_male);
        waveFemaleSVGAIV = findViewById(R.id.svga_iv_wave_female);
        emotionIV = findViewById(R.id.iv_emotion);
        emotionGIF = findViewById(R.id.giv_emotion);
        gameStateTV = findViewById(R.id.tv_game_state);
        seatNumTV = findViewById(R.id.tv_seat_num);
        userNameTV = findViewById(R.id.tv_user_name);
        stateTV = findViewById(R.id.tv_state);
    }

    private void updateSeatBg() {
        Boolean isShowEmpty = mModel.getIsShowEmpty().getValue();
        if (isShowEmpty != null && isShowEmpty) {
            ImageUtil.getInstance().loadImageLocal(getContext(), R.mipmap.app_room_game_sing_empty, seatBgIV);
        } else {
            Boolean isForbidden = mModel.getIsShowForbidden().getValue();
            if (isForbidden != null && isForbidden) {
                ImageUtil.getInstance().loadImageLocal(getContext(), R.mipmap.app_room_game_sing_forbbiden, seatBgIV);
            } else {
                // With neither flag set, the helper cancels any pending load instead of loading an
                // image.
                ImageUtil.getInstance().cancelLoadImage(getContext(), seatBgIV);
            }
        }
    }

    private void updateScore() {
        Integer tag = mModel.getTag().getValue();
        if (tag != null && tag == 4) {
            Integer score = mModel.getScore().getValue();
            // A missing score is shown as 0 rather than as the text null.
            gameStateTV.setText(String.valueOf(score == null ? 0 : score));
        }
    }
}
