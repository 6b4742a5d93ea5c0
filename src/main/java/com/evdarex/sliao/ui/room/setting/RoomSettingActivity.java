/*
 * Shows a room's current settings and lets the user change the cover, slogan, intro and mic mode;
 * the other rows open other screens. The values come in as intent extras, which createBundle
 * builds and initBeforeView reads into fields, and onViewCreated then fills the rows from those
 * fields. An edit starts with a click, goes through the gallery picker, the title editor or the
 * mic dialog, and comes back through onActivityResult or PhoneAndWeixinDialogSelected. Each return
 * updates the field and its row, then calls setRoom with only the changed value set and null for
 * the rest. cover, slogan, context, micUseType and isSecond are the state shared between these
 * steps.
 */
package com.evdarex.sliao.ui.room.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.repository.VoiceRoomRepository;
import com.evdarex.datacenter.repository.beans.UploadFileInfoBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.widget.PhoneAndWeixinDialog;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.GlideEngine;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.ThrottleClickListener;

import es.dmoral.toasty.Toasty;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.Objects;

public class RoomSettingActivity extends BaseActivity implements ThrottleClickListener, PhoneAndWeixinDialog.PhoneAndWeixinDialogListener {
    /**
     * Prefixing the tag with the class name keeps the mic dialog's tag distinct from other
     * fragments in the same fragment manager.
     */
    private static final String FRAGMENT_TAG_PREFIX = RoomSettingActivity.class.getName() + "_";
    private static final String FRAGMENT_TAG_PHONE_WECHAT = FRAGMENT_TAG_PREFIX + "phone_wechat";

    /**
     * Request codes that tell onActivityResult which screen returned: 100 for the gallery picker,
     * 101 and 102 for the slogan and intro editors.
     */
    private static final int ACTIVITY_COVER = 100;
    private static final int ACTIVITY_SLOGAN = 101;
    private static final int ACTIVITY_CONTEXT = 102;
    /**
     * Keys for the extras built by createBundle; SLOGAN and CONTEXT are also handed to the editor
     * and read back from its result extras.
     */
    private static final String COVER = "cover";
    private static final String ISANCHOR = "isAnchor";
    private static final String ROLE = "role";
    private static final String SLOGAN = "slogan";
    private static final String CONTEXT = "context";
    private static final String MICUSETYPE = "micUseType";
    private static final String ISGAMWE = "is_game";
    private String cover;
    private int role;
    private String slogan;
    private String context;
    /**
     * updateMicState shows the free-mic label for 0 and the mic-order label for 1.
     */
    private Integer micUseType;
    private LinearLayout partyHeaderLL;
    private LinearLayout partySloganLL;

    private LinearLayout partyContextLL;
    private LinearLayout wheatListLL;
    private LinearLayout partyBgLL;
    private LinearLayout partyManagerLL;
    private LinearLayout blackListLL;
    private ImageView returnIV;
    private ImageView partyHeaderIV;
    private TextView partySloganTV;
    private TextView partyContextTV;
    private TextView wheatListTV;
    private String coverPath;
    /**
     * Kept equal to micUseType != 0; it is the initial choice given to the mic dialog and is
     * overwritten by that dialog's callback.
     */
    private boolean isSecond = false;
    private boolean isAnchor;
    private boolean isGame;

    /**
     * The keys written here must match the ones read in initBeforeView.
     */
    public static Bundle createBundle(boolean isAnchor, String cover, int role, String slogan, String context, Integer micUseType, boolean isGame) {
        Bundle bundle = new Bundle();
        bundle.putString(COVER, cover);
        bundle.putInt(ROLE, role);
        bundle.putString(SLOGAN, slogan);
        bundle.putBoolean(ISANCHOR, isAnchor);
        bundle.putString(CONTEXT, context);
        bundle.putInt(MICUSETYPE, micUseType);
        bundle.putBoolean(ISGAMWE, isGame);
        return bundle;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_room_setting;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // Each read needs the intent to carry extras, otherwise requireNonNull throws. getInt
        // gives 0 for a missing key, so an absent mic type reads as 0.
        cover = Objects.requireNonNull(getIntent().getExtras()).getString(COVER);
        role = Objects.requireNonNull(getIntent().getExtras()).getInt(ROLE);
        slogan = Objects.requireNonNull(getIntent().getExtras()).getString(SLOGAN);
        context = Objects.requireNonNull(getIntent().getExtras()).getString(CONTEXT);
        micUseType = Objects.requireNonNull(getIntent().getExtras()).getInt(MICUSETYPE);
        isAnchor = Objects.requireNonNull(getIntent().getExtras()).getBoolean(ISANCHOR);
        isGame = Objects.requireNonNull(getIntent().getExtras()).getBoolean(ISGAMWE);
        // For example, micUseType 1 gives isSecond true, and micUseType 0 gives false.
        isSecond = micUseType != 0;
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        partyHeaderLL = findViewById(R.id.ll_party_header);
        partySloganLL = findViewById(R.id.ll_party_slogan);
        partyContextLL = findViewById(R.id.ll_party_context);
        wheatListLL = findViewById(R.id.ll_wheat_list);
        partyBgLL = findViewById(R.id.ll_party_bg);
        partyManagerLL = findViewById(R.id.ll_party_manager);
        blackListLL = findViewById(R.id.ll_black_list);
        partyHeaderIV = findViewById(R.id.iv_party_header);
        partySloganTV = findViewById(R.id.tv_party_slogan);
        partyContextTV = findViewById(R.id.tv_party_context);
        wheatListTV = findViewById(R.id.tv_wheat_list);
        returnIV = findViewById(R.id.iv_return);
        // All the rows and the back icon share the one onThrottleClick, which dispatches on the
        // view id.
        returnIV.setOnClickListener(this);
        partyHeaderLL.setOnClickListener(this);
        partySloganLL.setOnClickListener(this);
        partyContextLL.setOnClickListener(this);
        wheatListLL.setOnClickListener(this);
        partyBgLL.setOnClickListener(this);
        partyManagerLL.setOnClickListener(this);
        blackListLL.setOnClickListener(this);

        // A null value leaves the layout's default content in that row.
        if (cover != null) {
            ImageUtil.getInstance().loadImage(RoomSettingActivity.this, cover, partyHeaderIV, 0);
        }
        if (slogan != null) {
            partySloganTV.setText(slogan);
        }
        if (context != null) {
            // The row shows the intro after CommonUtil.limitString with 5 and an ellipsis, while
            // the field keeps the full text for the editor.
            partyContextTV.setText(CommonUtil.limitString(context, 5, "…"));
        }
        // Game rooms hide the mic-order and background rows.
        if (isGame) {
            wheatListLL.setVisibility(View.GONE);
            partyBgLL.setVisibility(View.GONE);
        }

        updateMicState();
    }

    /**
     * A micUseType other than 0 or 1, or a null one, leaves the label as it was.
     */
    private void updateMicState() {
        if (micUseType != null) {
            switch (micUseType) {
                case 0:
                    wheatListTV.setText(getString(R.string.app_room_dialog_mic_free));
                    break;
                case 1:
                    wheatListTV.setText(getString(R.string.app_room_dialog_mic_order));
                    break;
            }
        }
    }

    /**
     * Opens the gallery for exactly one image with the camera, free cropping and compression
     * enabled. The pick comes back to onActivityResult under ACTIVITY_COVER.
     */
    private void pickPhoto() {
        PictureSelector.create(RoomSettingActivity.this).openGallery(PictureMimeType.ofImage()).maxSelectNum(1)
                .minSelectNum(1).selectionMode(PictureConfig.SINGLE).isPreviewImage(false)
                .isCamera(true).freeStyleCropEnabled(true).isCompress(true).isPreviewEggs(true)
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(ACTIVITY_COVER);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onThrottleClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.ll_party_header:
                //修改头像
                pickPhoto();
                break;
            case R.id.ll_party_slogan:
                //修改口号
                RouterUtil.getInstance().toTitleModifyActivity(RoomSettingActivity.this, 3, ACTIVITY_SLOGAN, SLOGAN, null, slogan);
                break;
            case R.id.ll_party_context:
                //修改简介
                RouterUtil.getInstance().toTitleModifyActivity(RoomSettingActivity.this, 4, ACTIVITY_CONTEXT, CONTEXT, null, context);
                break;
            case R.id.ll_wheat_list:
                //麦序设置
                showPhoneWechatDialog(isSecond, getString(R.string.app_room_dialog_mic_free), getString(R.string.app_room_dialog_mic_order));
                break;
            case R.id.ll_party_bg:
                //房间背景
                RouterUtil.getInstance().toRoomBackground(RoomSettingActivity.this);
                break;
            case R.id.ll_party_manager:
                //房间管理
                RouterUtil.getInstance().toRoomManager(RoomSettingActivity.this, role);
                break;
            case R.id.ll_black_list:
                //成员黑名单
                RouterUtil.getInstance().toRoomBlackList(RoomSettingActivity.this);
                break;
        }
    }

    /**
     * Sends a partial room update: callers pass only the value that changed and null for the
     * others. The result is observed on the main thread and disposed at ON_DESTROY. Success shows
     * a toast and failure goes to toastThrowable. The field and view are updated before this call
     * and are left as they are if the request fails.
     */
    private void setRoom(String slogan, String context, UploadFileInfoBean coverFile, Integer micUseType) {
        VoiceRoomRepository.getInstance().updateRoom(slogan, null, context, null, coverFile, null, micUseType, null).observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(RoomSettingActivity.this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(result -> {
                    Toasty.normal(RoomSettingActivity.this, R.string.app_room_dialog_setting_successful).show();
                }, throwable -> {
                    CommonUtil.toastThrowable(RoomSettingActivity.this, throwable);
                });
    }

    @SuppressLint("CheckResult")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or editor returns a code other than RESULT_OK and changes nothing.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case ACTIVITY_COVER:
                //修改房间封面
                List<LocalMedia> images = PictureSelector.obtainMultipleResult(data);
                if (images == null || images.isEmpty())
                    break;
                // The preview shows the picked file right away, before the upload.
                ImageUtil.getInstance().loadImageLocal(RoomSettingActivity.this, images.get(0).getPath(), partyHeaderIV);
                // The upload path is chosen in order: compressed, then real, then original. If all
                // three are null, coverPath keeps whatever it held before.
                if (images.get(0).getCompressPath() != null) {
                    coverPath = images.get(0).getCompressPath();
                } else if (images.get(0).getRealPath() != null) {
                    coverPath = images.get(0).getRealPath();
                } else if (images.get(0).getPath() != null) {
                    coverPath = images.get(0).getPath();
                }
                setRoom(null, null, new UploadFileInfoBean(coverPath), null);
                break;
            case ACTIVITY_SLOGAN:
                //修改口号
                slogan = Objects.requireNonNull(data.getExtras()).getString(SLOGAN);
                partySloganTV.setText(slogan);
                setRoom(slogan, null, null, null);
                break;
            case ACTIVITY_CONTEXT:
                //修改简介
                context = Objects.requireNonNull(data.getExtras()).getString(CONTEXT);
                partyContextTV.setText(CommonUtil.limitString(context, 5, "…"));
                setRoom(null, context, null, null);
                break;
        }
    }

    /**
     * 弹出麦序设置弹框
     */
    private void showPhoneWechatDialog(boolean isSecond, String hostStr, String guestStr) {
        // Looking the tag up first stops a second tap from stacking another dialog. showNow adds
        // the fragment at once, so the tag can be found straight away.
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(FRAGMENT_TAG_PHONE_WECHAT);
        if (fragment == null) {
            PhoneAndWeixinDialog.newInstance(isSecond, hostStr, guestStr).showNow(fm, FRAGMENT_TAG_PHONE_WECHAT);
        }
    }

    @Override
    public void PhoneAndWeixinDialogSelected(boolean isSecond) {
        this.isSecond = isSecond;
        if (isSecond) {
            micUseType = 1;
            setRoom(null, null, null, 1);
        } else {
            micUseType = 0;
            setRoom(null, null, null, 0);
        }
        updateMicState();
    }
}
