/*
 * Stand-in for Tencent's TUIKit (com.tencent.qcloud.tim.uikit), which no registry here serves:
 * the chat input's views, with the members the app calls.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tim.uikit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A text field with "more" and "send", and the more panel: red packet and game in a group chat,
 * gift in a one-to-one chat. The items go to the added {@link InputItemListener}s.
 */
public abstract class InputLayoutUI extends LinearLayout {

    /**
     * The more panel's items.
     */
    public interface InputItemListener {
        void privateSendRed();

        void privateSendGift();

        void privateGame();
    }

    protected final EditText mTextInput;
    protected final Button mSendButton;
    private final Button mMoreButton;
    private final View mMorePanel;
    private final View mRedPacketItem;
    private final View mGiftItem;
    private final View mGameItem;
    private final List<InputItemListener> mListeners = new ArrayList<>();

    public InputLayoutUI(Context context) {
        this(context, null);
    }

    public InputLayoutUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.tim_input_layout, this);
        mTextInput = findViewById(R.id.tim_input_text);
        mSendButton = findViewById(R.id.tim_input_send);
        mMoreButton = findViewById(R.id.tim_input_more);
        mMorePanel = findViewById(R.id.tim_input_more_panel);
        mRedPacketItem = findViewById(R.id.tim_input_red_packet);
        mGiftItem = findViewById(R.id.tim_input_gift);
        mGameItem = findViewById(R.id.tim_input_game);
        mMoreButton.setOnClickListener(v ->
                mMorePanel.setVisibility(mMorePanel.getVisibility() == VISIBLE ? GONE : VISIBLE));
        mRedPacketItem.setOnClickListener(v -> {
            for (InputItemListener listener : new ArrayList<>(mListeners)) {
                listener.privateSendRed();
            }
        });
        mGiftItem.setOnClickListener(v -> {
            for (InputItemListener listener : new ArrayList<>(mListeners)) {
                listener.privateSendGift();
            }
        });
        mGameItem.setOnClickListener(v -> {
            for (InputItemListener listener : new ArrayList<>(mListeners)) {
                listener.privateGame();
            }
        });
        setChatType(V2TIMConversation.V2TIM_C2C);
    }

    /** Adds a listener once; null and one already added are ignored. */
    public void addListener(InputItemListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /** This input offers no voice recording, so there is nothing to hide or show. */
    public void disableAudioInput(boolean disable) {
    }

    /** Hides (or shows again) the more button and its panel. */
    public void disableMoreInput(boolean disable) {
        mMoreButton.setVisibility(disable ? GONE : VISIBLE);
        if (disable) {
            mMorePanel.setVisibility(GONE);
        }
    }

    /** Shows the more panel's items of this kind of chat. */
    public void setChatType(int type) {
        boolean group = type == V2TIMConversation.V2TIM_GROUP;
        mRedPacketItem.setVisibility(group ? VISIBLE : GONE);
        mGameItem.setVisibility(group ? VISIBLE : GONE);
        mGiftItem.setVisibility(group ? GONE : VISIBLE);
    }
}
