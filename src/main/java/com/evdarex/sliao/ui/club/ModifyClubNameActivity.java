/*
 * Lets the user edit a club name and returns it to the caller. createBundle supplies the club id
 * and current name, and initBeforeView reads them back. The action bar's save button runs save(),
 * which validates the text, pushes the name to the server only for an existing club, and then
 * finishes through done().
 */
package com.evdarex.sliao.ui.club;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.blankj.utilcode.util.StringUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.repository.IMRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.CommonUtil;

import es.dmoral.toasty.Toasty;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Objects;

/**
 * 编辑俱乐部名称: clubId 0 is create mode and only returns the name; otherwise the name is saved
 * first. Both return result code {@link CreateClubActivity#CODE_CLUB_NAME} with extra "clubName".
 */
public class ModifyClubNameActivity extends BaseActivity {
    private static final String EXT_CLUB_ID = "clubId";
    private static final String EXT_CLUB_NAME = CreateClubActivity.EXT_CLUB_NAME;
    private long clubId;
    private String clubName;
    private EditText mEtModifyClubName;

    public static Bundle createBundle(long clubId, String clubName) {
        Bundle bundle = new Bundle();
        bundle.putLong(EXT_CLUB_ID, clubId);
        bundle.putString(EXT_CLUB_NAME, clubName);
        return bundle;
    }

    @Override
    protected void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // Throws if the activity is started without extras. A missing id reads as 0, which means
        // create mode.
        Bundle extras = Objects.requireNonNull(getIntent().getExtras());
        clubId = extras.getLong(EXT_CLUB_ID);
        // A missing name becomes empty text rather than null.
        clubName = extras.getString(EXT_CLUB_NAME, "");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_modify_club_name;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void initView() {
        super.initView();
        CustomActionBar actionbar = findViewById(R.id.actionbar);
        mEtModifyClubName = findViewById(R.id.et_modify_club_name);
        actionbar.setStyle(getString(R.string.app_modify_club_name_title), getString(R.string.app_common_save),
                view -> save());
        mEtModifyClubName.setText(clubName);
        // Puts the cursor after the prefilled name so that typing appends to it.
        mEtModifyClubName.setSelection(mEtModifyClubName.getText().length());
    }

    private void save() {
        // Leading and trailing spaces are trimmed before the check, so a name of only spaces
        // counts as empty.
        String name = mEtModifyClubName.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            Toasty.normal(this, "俱乐部名称不能为空").show();
            return;
        }
        if (clubId != 0L) {
            // Only the name is passed. The screen stays open until the server accepts the change;
            // a failure shows a toast and leaves the text for another try. AutoDispose drops the
            // callback if the activity is destroyed first.
            IMRepository.getInstance().modifyGroupInfo(clubId, name, null, null, null, null, null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(optional -> done(name), e -> CommonUtil.toastThrowable(this, e));
        } else {
            done(name);
        }
    }

    private void done(String name) {
        Intent intent = new Intent();
        intent.putExtra(EXT_CLUB_NAME, name);
        // Uses the create screen's result code rather than RESULT_OK, so callers must check for
        // CODE_CLUB_NAME.
        setResult(CreateClubActivity.CODE_CLUB_NAME, intent);
        finish();
    }
}
