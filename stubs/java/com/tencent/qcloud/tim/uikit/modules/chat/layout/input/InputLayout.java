/*
 * Stand-in for Tencent's TUIKit (com.tencent.qcloud.tim.uikit), which no registry here serves:
 * the chat input, which hands typed text to its chat view.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.input;

import android.content.Context;
import android.util.AttributeSet;

/**
 * "Send" hands the typed text (unless blank) to the message handler and clears the field.
 */
public class InputLayout extends InputLayoutUI {

    /**
     * Sends what was typed; the chat view is the handler.
     */
    public interface MessageHandler {
        void sendText(String text);
    }

    private MessageHandler mMessageHandler;

    public InputLayout(Context context) {
        this(context, null);
    }

    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSendButton.setOnClickListener(v -> send());
    }

    public void setMessageHandler(MessageHandler handler) {
        mMessageHandler = handler;
    }

    private void send() {
        String text = mTextInput.getText().toString();
        if (text.trim().isEmpty()) {
            return;
        }
        mTextInput.setText("");
        if (mMessageHandler != null) {
            mMessageHandler.sendText(text);
        }
    }
}
