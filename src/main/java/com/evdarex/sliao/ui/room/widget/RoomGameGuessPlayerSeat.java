/*
 * A seat in the guessing game that shows a player's avatar and an animated voice wave while the
 * player speaks. Every constructor inflates the layout and binds the avatar and two wave views.
 * bindModel then observes the model's user and speaking LiveData with the caller's lifecycle
 * owner. The avatar follows the user. The wave colour is chosen from the user's gender at the
 * moment speaking turns true.
 */
package com.evdarex.sliao.ui.room.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.opensource.svgaplayer.SVGAImageView;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.room.model.RoomGuessPlaySeatModel;
import com.evdarex.uikit.util.ImageUtil;

public class RoomGameGuessPlayerSeat extends FrameLayout {
    //头像
    private ImageView avatarIV;
    //说话男声
    private SVGAImageView waveMaleSVGAIV;
    //说话女声
    private SVGAImageView waveFemaleSVGAIV;

    public RoomGameGuessPlayerSeat(@NonNull Context context) {
        super(context);
        initViews();
    }

    public RoomGameGuessPlayerSeat(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RoomGameGuessPlayerSeat(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates directly into this FrameLayout, so the layout's views become children of the seat.
     */
    private void initViews() {
        inflate(getContext(), R.layout.app_widget_room_game_player_guess, this);
        avatarIV = findViewById(R.id.iv_avatar);
        waveMaleSVGAIV = findViewById(R.id.svga_iv_wave_male);
        waveFemaleSVGAIV = findViewById(R.id.svga_iv_wave_female);
    }

    /**
     * Each call registers a new pair of observers, so binding the same seat twice leaves both sets
     * active for the given owner.
     */
    public void bindModel(LifecycleOwner lifecycleOwner, RoomGuessPlaySeatModel model) {
        model.getUser().observe(lifecycleOwner, user -> {
            // A null user means an empty seat, so the avatar is cleared rather than left showing
            // the previous occupant.
            if (user == null) {
                avatarIV.setImageDrawable(null);
            } else {
                ImageUtil
                        .getInstance()
                        .loadAvatar(
                                getContext(),
                                user.getPortrait(),
                                avatarIV
                        );
            }
        });

        model.getIsSpeaking().observe(lifecycleOwner, isSpeaking -> {
            if (isSpeaking) {
                // Reads the current user value instead of observing it, so a gender change while
                // already speaking does not switch the wave. A null user or a nonzero gender gives
                // the male wave.
                final TUser user = model.getUser().getValue();
                // 性别为0时显示女声波纹
                final SVGAImageView wave = (user != null && user.getGender() == 0) ? waveFemaleSVGAIV : waveMaleSVGAIV;
                wave.setVisibility(VISIBLE);
                // A loop count of 0 makes the SVGA animation repeat until it is stopped below.
                wave.setLoops(0);
                wave.startAnimation();
            } else {
                // Both waves are hidden and stopped because either one may be running; passing
                // false keeps the current frame instead of clearing it.
                waveMaleSVGAIV.setVisibility(GONE);
                waveMaleSVGAIV.stopAnimation(false);

                waveFemaleSVGAIV.setVisibility(GONE);
                waveFemaleSVGAIV.stopAnimation(false);
            }
        });
    }
}
