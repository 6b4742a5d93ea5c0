/*
 * Edits a club's custom task: the kind of proof (image or video) and a text description, saved
 * with VoiceRepository.modifyClubTask. The club id and any existing task arrive through
 * createBundle and are read in initBeforeView before initView prefills the form. The click
 * handlers keep type and the two highlighted backgrounds in step, and confirm sends clubId, type
 * and the trimmed text. A separate row asks for confirmation before sending the same call with
 * null type and content. Either successful call closes the screen.
 */
package com.evdarex.sliao.ui.club;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.datacenter.repository.beans.GroupDetailBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.widget.BlackCustomDialog;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ThrottleClickListener;

import es.dmoral.toasty.Toasty;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Objects;

/**
 *  description ：自定义任务activity
 */
public class CustomTaskActivity extends BaseActivity implements ThrottleClickListener {
    /**
     * Private keys, so callers must build the extras through createBundle for initBeforeView to
     * find them.
     */
    private static final String EXT_CLUB_ID ="clubId";
    private static final String EXT_CLUB_TASK_INFO_BEAN = "taskInfoBean";
    private long clubId;
    private CustomActionBar mActionbar;
    private LinearLayout mLlTypeImg;
    private LinearLayout mLlTypeVideo;
    private Button mBtnConfirm;
    private TextView mTvTaskType;
    private GroupDetailBean.TaskInfoBean taskInfoBean;
    private EditText mEtTaskContent;
    /**
     * Sent as-is to modifyClubTask. The prefill and the two type handlers are the only writers,
     * and each also swaps the backgrounds so the highlighted row matches this value.
     */
    private int type =0;//0为图片，1为视频


    /**
     * The task may be null when the club has none yet; initView then skips the prefill.
     */
    public static Bundle createBundle(long clubId ,GroupDetailBean.TaskInfoBean taskInfoBean){
        Bundle bundle = new Bundle();
        bundle.putLong(EXT_CLUB_ID,clubId);
        bundle.putParcelable(EXT_CLUB_TASK_INFO_BEAN,taskInfoBean);
        return bundle;
    }

    @Override
    protected void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // requireNonNull makes a launch without extras fail here with an exception; a missing id
        // inside present extras reads as 0.
        clubId = Objects.requireNonNull(getIntent().getExtras()).getLong(EXT_CLUB_ID);
        taskInfoBean = Objects.requireNonNull(getIntent().getExtras()).getParcelable(EXT_CLUB_TASK_INFO_BEAN);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_custom_task;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void initView() {
        super.initView();
        mActionbar = (CustomActionBar) findViewById(R.id.actionbar);
        mLlTypeImg =(LinearLayout) findViewById(R.id.ll_type_img);
        mLlTypeVideo = (LinearLayout) findViewById(R.id.ll_type_video);
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
        mTvTaskType = (TextView)findViewById(R.id.tv_task_type);
        mEtTaskContent = findViewById(R.id.et_task_content);

        mLlTypeImg.setOnClickListener(this);
        mLlTypeVideo.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
        mTvTaskType.setOnClickListener(this);
        mActionbar.setStyle(getString(R.string.app_club_custom_task_title));

        if (taskInfoBean !=null){
            mEtTaskContent.setText(taskInfoBean.getContent());
            // Places the cursor after the prefilled text.
            mEtTaskContent.setSelection(mEtTaskContent.getText().toString().length());
            // Any stored type other than 0 is shown and kept as video.
            if (taskInfoBean.getType()==0){
                type = 0;
                mLlTypeImg.setBackgroundResource(R.drawable.app_custom_task_checked);
                mLlTypeVideo.setBackgroundResource(R.drawable.app_custom_task_unchecked);
            }else {
                type = 1;
                mLlTypeImg.setBackgroundResource(R.drawable.app_custom_task_unchecked);
                mLlTypeVideo.setBackgroundResource(R.drawable.app_custom_task_checked);
            }
        }
    }


    @Override
    public void onThrottleClick(View v) {
        switch (v.getId()){
            case R.id.ll_type_img:
                mLlTypeImg.setBackgroundResource(R.drawable.app_custom_task_checked);
                mLlTypeVideo.setBackgroundResource(R.drawable.app_custom_task_unchecked);
                type =0;
                break;
            case R.id.ll_type_video:
                mLlTypeImg.setBackgroundResource(R.drawable.app_custom_task_unchecked);
                mLlTypeVideo.setBackgroundResource(R.drawable.app_custom_task_checked);
                type =1;
                break;
            case R.id.tv_task_type:
                resetSystem();
                break;
            case R.id.btn_confirm:
                submit();
                break;
            default:
                break;
        }
    }

    private void submit() {
        // Trimming makes whitespace-only input count as empty, so it is rejected.
        String content =mEtTaskContent.getText().toString().trim();
        if (StringUtils.isEmpty(content)){
            Toasty.normal(this, "请输入任务内容").show();
            return ;
        }

        VoiceRepository.getInstance().modifyClubTask(clubId,type,content)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(CustomTaskActivity.this)))
                .subscribe(optional -> {
                    finish();

                },e ->{
                    CommonUtil.toastThrowable(this,e);
                });
    }

    /**
     * Asks for confirmation, then sends modifyClubTask with null type and content for this club.
     * On success the screen and dialog close. On failure the dialog stays open over a toast, so
     * the user can retry or cancel.
     */
    private void resetSystem() {
        BlackCustomDialog dialog = new BlackCustomDialog(this);
        dialog.setTitleText(getString(R.string.app_custom_task_switch_task_mode));
        dialog.setContentText(getString(R.string.app_custom_task_sure_change_system));
        dialog.setListener(new BlackCustomDialog.CacheDialogListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm() {
                VoiceRepository.getInstance().modifyClubTask(clubId,null,null)
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(CustomTaskActivity.this)))
                        .subscribe(optional -> {
                            finish();
                            dialog.dismiss();

                        },e ->{
                            CommonUtil.toastThrowable(CustomTaskActivity.this,e);
                        });
            }
        });
        dialog.show();
    }
}
