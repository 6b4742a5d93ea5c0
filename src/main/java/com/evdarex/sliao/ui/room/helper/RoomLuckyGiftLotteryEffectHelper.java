/*
 * Shows one win at a time as a centred white text added to the activity's content view, and
 * removes it after EFFECT_MILLIS. On removal, the helper asks the listener for the current effect.
 * If it is the same one just shown, the listener is told the effect is complete. If it has
 * changed, the new effect is shown in turn, and a null one ends the chain without a completion
 * call.
 */
package com.evdarex.sliao.ui.room.helper;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.room.model.beans.RoomLuckyGiftLotteryEffect;

/**
 * Shows the win of the user's lucky gift over the room screen for a moment, then tells the
 * listener it is over.
 */
public class RoomLuckyGiftLotteryEffectHelper {
    static final long EFFECT_MILLIS = 2000;

    private final FragmentActivity mActivity;
    private final RoomLuckyGiftLotteryEffectListener mListener;
    @Nullable
    private TextView mEffectTV;

    public RoomLuckyGiftLotteryEffectHelper(FragmentActivity activity, RoomLuckyGiftLotteryEffectListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    public void onLuckyGiftLotteryEffectChanged(@Nullable RoomLuckyGiftLotteryEffect effect) {
        // An effect that arrives while another is showing is not drawn now; it is picked up
        // through the listener when the current one ends.
        if (effect == null || mEffectTV != null) {
            return;
        }
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        TextView effectTV = new TextView(mActivity);
        effectTV.setId(R.id.tv_lucky_gift_effect);
        effectTV.setText(mActivity.getString(R.string.app_room_lucky_gift_effect, effect.getLottery()));
        effectTV.setTextColor(mActivity.getColor(R.color.white));
        // 28 in sp, the unit that setTextSize(float) uses.
        effectTV.setTextSize(28);
        content.addView(effectTV, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mEffectTV = effectTV;
        effectTV.postDelayed(() -> {
            content.removeView(effectTV);
            mEffectTV = null;
            RoomLuckyGiftLotteryEffect current = mListener.getLuckyGiftLotteryEffect();
            // Compared by reference: an equal but different object counts as a new effect and is
            // shown again.
            if (current == effect) {
                mListener.onEffectComplete();
            } else {
                onLuckyGiftLotteryEffectChanged(current);
            }
        }, EFFECT_MILLIS);
    }

    public interface RoomLuckyGiftLotteryEffectListener {
        RoomLuckyGiftLotteryEffect getLuckyGiftLotteryEffect();

        void onEffectComplete();
    }
}
