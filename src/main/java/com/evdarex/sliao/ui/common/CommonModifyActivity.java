/*
 * Edits one text value and hands it back as the activity result. The caller starts it with extras
 * from createBundle, and the request code chooses between two inputs. Codes 1 and 3 use a
 * single-line field with a clear button. Codes 2 and 4 use a longer field with a character
 * counter. The code also sets the length cap and the header text. Save trims the text and returns
 * RESULT_CANCELED if it is blank, or RESULT_OK with the text under a key that depends on the code;
 * back finishes with no result set.
 */
package com.evdarex.sliao.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdarex.sliao.R;
import com.evdarex.uikit.activity.BaseActivity;

import java.util.Locale;

public class CommonModifyActivity extends BaseActivity {

    /**
     * These keys are used by createBundle and by the reads below. ACTIVITY_TITLE and
     * ACTIVITY_CONTEXT are also the result keys for codes 1 and 2.
     */
    private static final String REQ_CODE = "reqcode";
    private static final String ACTIVITY_TITLE = "title";
    private static final String ACTIVITY_CONTEXT = "context";
    private static final String ACTIVITY_DATA = "data";

    private ImageView returnIV;
    private EditText modifyNameET;
    private ImageView modifyClearIV;
    private EditText modifyContextET;
    private LinearLayout activeTitleLL;
    private LinearLayout inputContextLL;
    private TextView titleTV;
    private TextView saveTV;
    private TextView txtNumTV;

    /**
     * Counter denominator, set only for codes 2 and 4. For other codes it stays 0.
     */
    private int maxNum;

    /**
     * reqCode values 1 to 4 choose a layout. For any other value the screen keeps its layout
     * defaults, and save finishes without setting a result.
     */
    public static Bundle createBundle(int reqCode, String title, String context, String data) {
        Bundle bundle = new Bundle();
        bundle.putInt(REQ_CODE, reqCode);
        bundle.putString(ACTIVITY_TITLE, title);
        bundle.putString(ACTIVITY_CONTEXT, context);
        bundle.putString(ACTIVITY_DATA, data);
        return bundle;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_find_party_modify;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        returnIV = findViewById(R.id.iv_return);
        modifyNameET = findViewById(R.id.et_modify_name);
        modifyClearIV = findViewById(R.id.iv_modify_clear);
        modifyContextET = findViewById(R.id.et_modify_context);
        activeTitleLL = findViewById(R.id.ll_active_title);
        inputContextLL = findViewById(R.id.ll_input_context);
        titleTV = findViewById(R.id.tv_title);
        saveTV = findViewById(R.id.tv_save);
        txtNumTV = findViewById(R.id.tv_txt_num);

        // Extras must be present, or this throws. Caps by code: 1 → 15, 2 → 150, 3 → 16, 4 → 30
        // characters.
        switch (getIntent().getExtras().getInt(REQ_CODE)) {
            case 1:
                activeTitleLL.setVisibility(View.VISIBLE);
                inputContextLL.setVisibility(View.GONE);
                titleTV.setText(R.string.app_find_party_title);
                // The filter also applies to the setText below, so initial data longer than 15
                // characters is cut to 15.
                modifyNameET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                if (getIntent().getExtras().getString(ACTIVITY_DATA) != null) {
                    modifyNameET.setText(getIntent().getExtras().getString(ACTIVITY_DATA));
                    // The text watchers are attached only after this switch, so the clear icon has
                    // to be shown by hand here.
                    modifyClearIV.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                // The filter and maxNum are set before the initial text so the counter below uses
                // the right cap.
                modifyContextET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(150)});
                maxNum = 150;
                activeTitleLL.setVisibility(View.GONE);
                inputContextLL.setVisibility(View.VISIBLE);
                titleTV.setText(R.string.app_find_party_context);
                if (getIntent().getExtras().getString(ACTIVITY_DATA) != null) {
                    modifyContextET.setText(getIntent().getExtras().getString(ACTIVITY_DATA));
                    // Set by hand because the counter watcher isn't attached yet. For example,
                    // initial data "hello" shows "5/150".
                    txtNumTV.setText(String.format(Locale.getDefault(), "%d/%d", modifyContextET.getText().length(), maxNum));
                }
                break;
            case 3:
                activeTitleLL.setVisibility(View.VISIBLE);
                inputContextLL.setVisibility(View.GONE);
                titleTV.setText(R.string.app_room_setting_slogan);
                modifyNameET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                if (getIntent().getExtras().getString(ACTIVITY_DATA) != null) {
                    modifyNameET.setText(getIntent().getExtras().getString(ACTIVITY_DATA));
                    modifyClearIV.setVisibility(View.VISIBLE);
                }
                break;
            case 4:
                modifyContextET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                maxNum = 30;
                activeTitleLL.setVisibility(View.GONE);
                inputContextLL.setVisibility(View.VISIBLE);
                titleTV.setText(R.string.app_room_setting_context);
                if (getIntent().getExtras().getString(ACTIVITY_DATA) != null) {
                    modifyContextET.setText(getIntent().getExtras().getString(ACTIVITY_DATA));
                    txtNumTV.setText(String.format(Locale.getDefault(), "%d/%d", modifyContextET.getText().length(), maxNum));
                }
                break;
            default:
                break;
        }

        saveTV.setOnClickListener(v -> {
            // The code is read from the extras again rather than stored, so the result follows the
            // same code as the layout.
            switch (getIntent().getExtras().getInt(REQ_CODE)) {
                case 1:
                    // Whitespace-only input trims to empty and returns RESULT_CANCELED, the same
                    // result the caller gets from back.
                    if (modifyNameET.getText().toString().trim().isEmpty()) {
                        setResult(RESULT_CANCELED);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra(ACTIVITY_TITLE, modifyNameET.getText().toString().trim());
                        setResult(RESULT_OK, intent);
                    }
                    break;
                case 2:
                    if (modifyContextET.getText().toString().trim().isEmpty()) {
                        setResult(RESULT_CANCELED);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra(ACTIVITY_CONTEXT, modifyContextET.getText().toString().trim());
                        setResult(RESULT_OK, intent);
                    }
                    break;
                case 3:
                    if (modifyNameET.getText().toString().trim().isEmpty()) {
                        setResult(RESULT_CANCELED);
                    } else {
                        Intent intent = new Intent();
                        // For codes 3 and 4 the extra key is the title string the caller passed,
                        // so the caller must read the result under that same text.
                        intent.putExtra(getIntent().getExtras().getString(ACTIVITY_TITLE), modifyNameET.getText().toString().trim());
                        setResult(RESULT_OK, intent);
                    }
                    break;
                case 4:
                    if (modifyContextET.getText().toString().trim().isEmpty()) {
                        setResult(RESULT_CANCELED);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra(getIntent().getExtras().getString(ACTIVITY_TITLE), modifyContextET.getText().toString().trim());
                        setResult(RESULT_OK, intent);
                    }
                    break;
                default:
                    break;
            }
            // Finishes whether or not a value was returned.
            finish();
        });

        returnIV.setOnClickListener(v -> finish());

        modifyNameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The icon shows and is clickable only while there is text. INVISIBLE keeps its
                // layout space.
                if (!s.toString().isEmpty()) {
                    modifyClearIV.setVisibility(View.VISIBLE);
                    modifyClearIV.setEnabled(true);
                } else {
                    modifyClearIV.setVisibility(View.INVISIBLE);
                    modifyClearIV.setEnabled(false);
                }
            }
        });

        // Clearing sets empty text, which fires the watcher above and hides the icon.
        modifyClearIV.setOnClickListener(v -> modifyNameET.setText(""));

        modifyContextET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts untrimmed characters. Three spaces show "3/30", yet saving them returns
                // RESULT_CANCELED.
                txtNumTV.setText(String.format(Locale.getDefault(), "%d/%d", s.toString().length(), maxNum));
            }
        });

    }

}
