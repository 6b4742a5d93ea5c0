/*
 * Starts a QQ share from the intent's extras as soon as this transient screen is created, and
 * finishes on whatever result the SDK reports. onActivityResult passes the returned result through
 * Tencent.onActivityResultData to the same listener field that started the share. Each callback
 * fetches the share listener from Third, clears it, notifies it, and then finishes. Error and
 * cancel both report code 1; cancel uses the localized message.
 */
package com.evdarex.sliao.qqapi;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.evdarex.third.R;
import com.evdarex.third.Third;

/**
 * QQ分享中间页
 */
public class QQShareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are passed straight through as the share parameters. getExtras returns null
        // when the intent carries none.
        Third.getInstance().getQQApi().shareToQQ(this, getIntent().getExtras(), mListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Tencent.onActivityResultData(requestCode, resultCode, data, mListener);
    }

    private final IUiListener mListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            Third.ShareListener listener = Third.getInstance().getQQShareListener();
            if (listener != null) {
                Third.getInstance().clearQQShareListener();
                // The success callback ignores the SDK's result object and only signals success.
                listener.onSuccess();
            }
            finish();
        }

        @Override
        public void onError(UiError uiError) {
            Third.ShareListener listener = Third.getInstance().getQQShareListener();
            if (listener != null) {
                Third.getInstance().clearQQShareListener();
                listener.onFailed(1, uiError.errorMessage);
            }
            finish();
        }

        @Override
        public void onCancel() {
            Third.ShareListener listener = Third.getInstance().getQQShareListener();
            if (listener != null) {
                Third.getInstance().clearQQShareListener();
                listener.onFailed(1, getString(R.string.third_share_cancel));
            }
            finish();
        }
    };
}
