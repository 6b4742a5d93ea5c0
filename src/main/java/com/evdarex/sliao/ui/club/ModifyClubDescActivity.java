/*
 * Edits a club description and returns it to the caller under the key "clubDesc" with result code
 * CreateClubActivity.CODE_CLUB_DESC. With a club id of 0 the text is only returned, which is how
 * CreateClubActivity collects it before the club exists. With any other id the text is first saved
 * through IMRepository.modifyGroupInfo and returned only after that succeeds.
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
 *  description ：编辑俱乐部描述activity
 */
public class ModifyClubDescActivity extends BaseActivity {
    private static final String EXT_CLUB_ID ="clubId";
    /**
     * Same string as CreateClubActivity.EXT_CLUB_DESC, which reads this result with its own
     * constant, so the two must stay equal.
     */
    private static final String EXT_CLUB_DESC = "clubDesc";
    private long clubId;
    private String clubDesc;
    private CustomActionBar mActionbar;
    private EditText mEtModifyClubDesc;

    public static Bundle createBundle(long clubId,String clubDesc){
        Bundle bundle =new Bundle();
        bundle.putLong(EXT_CLUB_ID,clubId);
        bundle.putString(EXT_CLUB_DESC,clubDesc);
        return bundle;
    }


    @Override
    protected void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        clubId = Objects.requireNonNull(getIntent().getExtras()).getLong(EXT_CLUB_ID);
        // Defaults to an empty string, so the editor starts blank rather than with null when no
        // description was passed.
        clubDesc = Objects.requireNonNull(getIntent().getExtras()).getString(EXT_CLUB_DESC,"");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_modify_club_desc;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void initView() {
        super.initView();
        mActionbar = (CustomActionBar) findViewById(R.id.actionbar);
        mEtModifyClubDesc = (EditText) findViewById(R.id.et_modify_club_desc);
        mActionbar.setStyle(getString(R.string.app_modify_club_des_title),
                getString(R.string.app_common_save),view -> {
                    save();
                });
        mEtModifyClubDesc.setText(clubDesc);
        // Places the cursor after the prefilled text.
        mEtModifyClubDesc.setSelection(mEtModifyClubDesc.getText().toString().length());
    }

    private void save() {
        // Trimming makes whitespace-only input count as empty, so it is rejected before any
        // request or result.
        String content =mEtModifyClubDesc.getText().toString().trim();
        if (StringUtils.isEmpty(content)){
            Toasty.normal(this, "请输入俱乐部介绍").show();
            return ;
        }
        if (0L!=clubId){//编辑
            // Only the final argument carries a value; the other group fields are passed as null.
            IMRepository.getInstance().modifyGroupInfo(clubId,null,null,null,
                    null,null,content)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(optional -> {
                        Intent intent = new Intent();
                        intent.putExtra(EXT_CLUB_DESC,content);
                        // The caller's result code is reused in edit mode as well, so any caller
                        // matching on CODE_CLUB_DESC receives the saved text.
                        setResult(CreateClubActivity.CODE_CLUB_DESC,intent);
                        finish();

                    },e ->{
                        CommonUtil.toastThrowable(this,e);
                    });
        }else {//创建
            Intent intent = new Intent();
            intent.putExtra(EXT_CLUB_DESC,content);
            setResult(CreateClubActivity.CODE_CLUB_DESC,intent);
            finish();
        }
    }
}
