/*
 * Lets the user edit either their nickname or their signature on one screen, chosen by the integer
 * type passed in the launch extras. initBeforeView reads the type and the initial text, and
 * onViewCreated then sets the action bar, hint and length limit for that mode and prefills the
 * field. getSelfInfo then overwrites the field with the stored value. Saving trims and validates
 * the text and sends only that field to modifySelfUserInfo, closing the screen when the call
 * reports success.
 */
package com.evdarex.sliao.ui.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.blankj.utilcode.util.StringUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.utils.SensitiveWordUtil;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.CommonUtil;

import es.dmoral.toasty.Toasty;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Objects;

public class ModifyNicknameActivity extends BaseActivity {
    /**
     * Type 0 selects nickname mode; any other value selects signature mode.
     */
    private static final String EXT_TYPE = "Type"; // 0：昵称  1：签名
    private static final String EXT_DATA = "data";

    private EditText mEtModifyName;
    private ImageView mIvClear;
    private CustomActionBar mActionbar;

    private int type;
    /**
     * Initial text supplied by the caller; it may be null, in which case the field is not
     * prefilled from extras.
     */
    private String context;

    /**
     * Builds the extras under the same keys that initBeforeView reads back, so callers should
     * launch this screen with this bundle.
     */
    public static Bundle createBundle(int type, String data) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXT_TYPE, type);
        bundle.putString(EXT_DATA, data);
        return bundle;
    }

    @Override
    protected void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // requireNonNull throws NullPointerException if the activity starts without extras. An
        // extras bundle without the type key yields getInt's default of 0, which means nickname
        // mode.
        this.type = Objects.requireNonNull(getIntent().getExtras()).getInt(EXT_TYPE);
        this.context = Objects.requireNonNull(getIntent().getExtras()).getString(EXT_DATA);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_modify_nickname;
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        mActionbar = (CustomActionBar) findViewById(R.id.actionbar);
        mEtModifyName = (EditText) findViewById(R.id.et_modify_name);
        mIvClear = (ImageView) findViewById(R.id.iv_clear);

        // Picks the save handler, hint and length limit together, so the mode cannot change after
        // this point.
        if (type == 0) {
            mActionbar.setStyle(
                    getString(R.string.app_mine_modify_nickname_title),
                    getString(R.string.app_common_save),
                    v -> modifyNickName()
            );
            mEtModifyName.setHint(R.string.app_mine_modify_nickname_input);
            // The length filter caps input at 10 characters for nicknames and 20 for signatures;
            // it also truncates prefilled text set later through setText.
            mEtModifyName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        } else {
            mActionbar.setStyle(
                    getString(R.string.app_mine_modify_sign_title),
                    getString(R.string.app_common_save),
                    v -> modifySign()
            );
            mEtModifyName.setHint(R.string.app_mine_modify_sign_input);
            mEtModifyName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        }
        if (null != context) {
            mEtModifyName.setText(context);
            // Moves the cursor to the end of the prefilled text.
            mEtModifyName.setSelection(mEtModifyName.getText().length());
        }
        // Called after prefilling, so the clear icon's initial visibility reflects that text;
        // later changes are tracked by the watcher it installs.
        clearButtonListener(mEtModifyName, mIvClear);
        getSelfInfo();
    }

    private void getSelfInfo() {
        SelfRepository.getInstance()
                .getSelfUserInfoPreferLocal()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(tUser -> {
                    // Replaces any text from the extras, and any typing done before the response
                    // arrives, with the stored nickname or signature.
                    mEtModifyName.setText(type == 0 ? tUser.getNickName() : tUser.getSign());
                    mEtModifyName.setSelection(mEtModifyName.getText().length());
                }, throwable -> {
                    CommonUtil.toastThrowable(this, throwable);
                });
    }

    private void modifyNickName() {
        // Trimmed before checking, so input made only of spaces counts as empty and is rejected
        // with the hint toast.
        String nickName = mEtModifyName.getText().toString().trim();
        if (StringUtils.isEmpty(nickName)) {
            Toasty.normal(this, R.string.app_mine_modify_nickname_input).show();
            return;
        }
        // Only nicknames go through the sensitive-word check; modifySign sends the signature
        // without it.
        if (SensitiveWordUtil.getInstance().contains(nickName)) {
            Toasty.normal(this, R.string.app_common_input_sensitive_word).show();
            return;
        }
        // The nickname goes in the first argument and every other argument is null; modifySign
        // uses the third argument instead.
        SelfRepository.getInstance()
                .modifySelfUserInfo(nickName, null, null, null, null, null, null)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(b -> {
                    // A false result leaves the screen open with no message; only an error toasts.
                    if (b) {
                        finish();
                    }
                }, throwable -> {
                    CommonUtil.toastThrowable(this, throwable);
                });
    }

    private void modifySign() {
        String sign = mEtModifyName.getText().toString().trim();
        if (StringUtils.isEmpty(sign)) {
            Toasty.normal(this, R.string.app_mine_modify_sign_input).show();
            return;
        }
        SelfRepository.getInstance()
                .modifySelfUserInfo(null, null, sign, null, null, null, null)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(b -> {
                    if (b) {
                        finish();
                    }
                }, throwable -> {
                    CommonUtil.toastThrowable(this, throwable);
                });
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    /**
     * 清空按钮点击事件
     */
    public void clearButtonListener(EditText editText, View imageButton) {
        // Sets the initial state: hidden but still taking layout space (INVISIBLE) when the field
        // is empty.
        if (TextUtils.isEmpty(editText.getText().toString())) {
            imageButton.setVisibility(View.INVISIBLE);
        } else {
            imageButton.setVisibility(View.VISIBLE);
        }
        imageButton.setOnClickListener( v -> {
            // Clearing the text fires afterTextChanged with length 0, which hides the icon, so
            // this listener does not change visibility itself.
            editText.setText("");
            editText.requestFocusFromTouch();

        });
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including programmatic setText calls such as the one in
                // getSelfInfo, and keeps the icon shown only while the field has text.
                if (s.length() == 0) {
                    imageButton.setVisibility(View.INVISIBLE);
                } else {
                    imageButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
