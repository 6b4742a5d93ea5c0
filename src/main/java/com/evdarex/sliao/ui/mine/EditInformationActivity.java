/*
 * Shows the signed-in user's profile and lets them edit the portrait, nickname, gender, birthday,
 * signature, photo wall and voice sample. getUserInfo loads the profile from the server and fills
 * the rows; each load also refreshes the voice sample info, and only the first load fetches the
 * photo wall. Nickname, signature and voice edits open other screens through RouterUtil. Gender,
 * birthday, portrait and photo-wall edits call SelfRepository directly and then reload.
 * isEditInformation records whether any edit was started and is returned as the "userEdit" extra
 * when the screen closes. The voice player is created lazily and released in onStop.
 */
package com.evdarex.sliao.ui.mine;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.ScreenUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.base.user.photo.beans.ListBean;
import com.evdarex.datacenter.http.modules.base.user.voice.beans.InfoBean;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.UserRepository;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.datacenter.repository.beans.UploadFileInfoBean;
import com.evdarex.datacenter.utils.CommonUtil;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.sliao.ui.widget.GenderPopupWindow;
import com.evdarex.sliao.ui.widget.picselector.FullyGridLayoutManager;
import com.evdarex.sliao.ui.widget.picselector.GridImageAdapter;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.sliao.util.TimeUtil;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.manager.LoadingManager;
import com.evdarex.uikit.util.GlideEngine;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.ThrottleClickListener;

import es.dmoral.toasty.Toasty;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Row clicks are routed through onThrottleClick, which the class provides as a
 * ThrottleClickListener and registers on every row in onViewCreated.
 */
public class EditInformationActivity extends BaseActivity implements ThrottleClickListener {

    private TextView mTvNickname;
    private TextView mTvGender;
    private LinearLayout mLlPortrait;
    private LinearLayout mLlNickname;
    private LinearLayout mLlGender;
    private ImageView mIvPortrait;
    private CustomActionBar mActionbar;
    private LinearLayout mLlBirthday;
    private TextView mTvBirthday;
    private LinearLayout mLlSignature;
    private TextView mTvSignature;
    /**
     * Request code for the single, cropped portrait pick; onActivityResult uploads it as the new
     * portrait.
     */
    private static final int ACTIVITY_COVER = 100;
    /**
     * Request code for the multi-image photo-wall pick; onActivityResult uploads every returned
     * image.
     */
    private static final int ACTIVITY_USER_WALL_COVER = 101;
    private RecyclerView mRecyclerView;
    /**
     * Cap on photo-wall images; the add tile asks the picker only for the free slots, e.g. 6 minus
     * 4 shown leaves 2.
     */
    private int maxSelectNum = 6;
    private GridImageAdapter mAdapter;
    /**
     * Server photos from the last photo-list load; localMediaList mirrors them index by index, so
     * the delete listener can map an adapter position to a photo id.
     */
    private List<ListBean.PhotoBean> photoBeanList;
    private List<LocalMedia> localMediaList;
    /**
     * Set as soon as an edit row is tapped or a change succeeds, not only after a confirmed save,
     * and sent back as "userEdit".
     */
    private boolean isEditInformation = false;
    /**
     * Kept from initBeforeView because initSelectPic runs later, from onViewCreated, and restores
     * the "selectorList" images from it.
     */
    private Bundle savedInstanceState;
    /**
     * Limits the photo-list request to the first successful profile load; after an upload the list
     * is reloaded explicitly instead.
     */
    boolean isFirstIn = true;
    private LinearLayout mLlVoiceIdentify;
    private LinearLayout mLlVoice;
    private TextView mTvVoiceIdentify;
    private ImageView mIvEdPlay;
    /**
     * Null until getVoiceIdentifyInfo succeeds; taps on the voice row are ignored while it is
     * null.
     */
    private InfoBean.UserBean voiceIdentifyInfoBean;
    private MediaPlayer mediaPlayer;
    /**
     * False from player creation until its prepared callback fires; voicePlay ignores taps while
     * it is false.
     */
    private boolean voicePrepared;
    /**
     * Last profile loaded; the photo-wall upload uses it to reload the list for the same user id.
     */
    TUser tUser;
    /**
     * Set when the portrait picker opens so that onResume skips one reload; the portrait upload
     * reloads after it succeeds.
     */
    private boolean choicePort;

    @Override
    protected void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // Stored for initSelectPic, which has no direct access to the bundle.
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_edit_information;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        mActionbar = findViewById(R.id.actionbar);
        mIvPortrait = findViewById(R.id.iv_portrait);
        mTvNickname = findViewById(R.id.tv_nickname);
        mTvGender = findViewById(R.id.tv_gender);
        mTvBirthday = findViewById(R.id.tv_birthday);
        mTvSignature = findViewById(R.id.tv_signature);
        mLlPortrait = findViewById(R.id.ll_portrait);
        mLlNickname = findViewById(R.id.ll_nickname);
        mLlGender = findViewById(R.id.ll_gender);
        mLlBirthday = findViewById(R.id.ll_birthday);
        mLlSignature = findViewById(R.id.ll_signature);
        mRecyclerView = findViewById(R.id.recycler);
        mLlVoiceIdentify = findViewById(R.id.ll_voice_identify);
        mTvVoiceIdentify = findViewById(R.id.iv_voice_identify);
        mIvEdPlay = findViewById(R.id.iv_ed_play);
        mLlVoice = findViewById(R.id.ll_voice);
        mLlPortrait.setOnClickListener(this);
        mLlNickname.setOnClickListener(this);
        mLlGender.setOnClickListener(this);
        mLlBirthday.setOnClickListener(this);
        mLlSignature.setOnClickListener(this);
        mLlVoiceIdentify.setOnClickListener(this);
        mLlVoice.setOnClickListener(this);
        mActionbar.setStyle(getString(R.string.app_mine_edit_info_title));
        // Gives the same result as onBackPressed, so the caller learns of edits however the screen
        // is left.
        mActionbar.setBackClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("userEdit", isEditInformation);
            setResult(RESULT_OK, intent);
            finish();
        });
        // Must follow the findViewById calls because it needs mRecyclerView.
        initSelectPic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The profile is reloaded on every resume except the one on return from the portrait
        // picker. choicePort is cleared here, so later resumes reload again.
        if (!choicePort)
            getUserInfo();
        choicePort = false;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("userEdit", isEditInformation);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onThrottleClick(View v) {
        switch (v.getId()) {
            case R.id.ll_portrait:
                // Set before the picker opens, so the resume that follows the picker does not
                // reload the profile.
                choicePort = true;
                picSelector();
                isEditInformation = true;
                break;
            case R.id.ll_nickname:
                // Mode 0 edits the nickname and receives the current nickname text.
                RouterUtil.getInstance().toModifyNickname(EditInformationActivity.this, 0, mTvNickname.getText().toString());
                isEditInformation = true;
                break;
            case R.id.ll_gender:
                GenderPopupWindow mGenderPopupWindow = new GenderPopupWindow(EditInformationActivity.this);
                mGenderPopupWindow.setOnItemClickListener((view1) -> {
                    switch (view1.getId()) {
                        case R.id.ll_male:
                            // 1 means male and 0 female, the same coding getUserInfo uses for the
                            // gender label.
                            modifyGender(1);
                            mGenderPopupWindow.dismiss();
                            break;
                        case R.id.ll_female:
                            modifyGender(0);
                            mGenderPopupWindow.dismiss();
                            break;
                        case R.id.ll_cancel:
                            mGenderPopupWindow.dismiss();
                            break;
                        default:
                            break;
                    }
                });
                mGenderPopupWindow.showPopupWindow();
                isEditInformation = true;
                break;
            case R.id.ll_birthday:
                // The range ends at the current time, so no future birthday can be chosen; a null
                // start leaves the lower bound to the picker.
                TimePickerView pvTime = new TimePickerBuilder(this, (date, v1) -> {
                    modifyBirthday(TimeUtils.date2Millis(date));
                }).setRangDate(null, Calendar.getInstance()).build();
                // When no birthday is shown yet, a string resource is parsed by
                // TimeUtil.getStringToCalendar as the picker's starting date.
                String birthday = TextUtils.isEmpty(mTvBirthday.getText().toString()) ? getString(R.string.app_login_set_sex_set_your_start_data) : mTvBirthday.getText().toString();
                pvTime.setDate(TimeUtil.getStringToCalendar(birthday));
                pvTime.show();
                isEditInformation = true;
                break;
            case R.id.ll_signature:
                // Mode 1 edits the signature; an empty signature is passed as null rather than as
                // an empty string.
                RouterUtil.getInstance().toModifyNickname(EditInformationActivity.this, 1, !TextUtils.isEmpty(mTvSignature.getText()) ? mTvSignature.getText().toString() : null);
                isEditInformation = true;
                break;
            case R.id.ll_voice_identify:
                RouterUtil.getInstance().toVoiceIdentify(this);
                isEditInformation = true;
                break;
            case R.id.ll_voice:
                // Voice info hasn't loaded yet, so there is nothing to play.
                if (voiceIdentifyInfoBean == null) return;
                voicePlay();
                break;
            default:
                break;
        }
    }

    /**
     * Toggles play and pause for the voice sample, creating the player on first use. The player
     * prepares in the background, so a slow network can't freeze the screen; once ready it calls
     * this method again to start, and taps until then do nothing.
     */
    private void voicePlay() {
        // First tap after creation or release: build the player and prepare it, without starting
        // playback here.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            voicePrepared = false;
            try {
                // If setting the source throws, the trace is printed and the player is released
                // and dropped.
                mediaPlayer.setDataSource(CommonUtil.buildUrl(Objects.requireNonNull(CommonRepository.getInstance().getApiConfigFromLocal()).getFileServerUrl(), voiceIdentifyInfoBean.getUrl()));
                // Ready callback: flag the player prepared and re-enter voicePlay, which now skips
                // creation; the player is not playing, so it starts and the icon switches.
                mediaPlayer.setOnPreparedListener(player -> {
                    voicePrepared = true;
                    voicePlay();
                });
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                mediaPlayer.release();
                mediaPlayer = null;
                return;
            }
            // Returning false means MediaPlayer then invokes the completion listener, so after an
            // error the icon goes back to play.
            mediaPlayer.setOnErrorListener((player, what, extra) -> {
                return false;
            });
            // Playback reached the end, so the icon shows play again for the next tap.
            mediaPlayer.setOnCompletionListener((player) -> mIvEdPlay.setImageResource(R.mipmap.app_icon_record_play_sm));
            return;
        }
        // Taps during async preparation are ignored; playback starts from the prepared callback.
        if (!voicePrepared) {
            return;
        }
        // A prepared player toggles: pause and show the play icon, or start and show the other
        // icon.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mIvEdPlay.setImageResource(R.mipmap.app_icon_record_play_sm);
        } else {
            mediaPlayer.start();
            mIvEdPlay.setImageResource(R.mipmap.app_icon_record_reset_sm);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The player is released on every stop, so the next tap after returning builds and
        // prepares a new one.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mIvEdPlay.setImageResource(R.mipmap.app_icon_record_play_sm);
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onDestroyView() {
        super.onDestroyView();
        // Releases any player still held when the view is destroyed.
        if (mediaPlayer != null)
            mediaPlayer.release();
    }

    /**
     * 选择头像
     */
    public void picSelector() {
        // Exactly one image, camera allowed, cropped to a 1:1 square and compressed; the crop is
        // why onActivityResult reads getCutPath.
        PictureSelector.create(EditInformationActivity.this).openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .minSelectNum(1)
                .isPreviewImage(false)
                .isCamera(true)
                .isEnableCrop(true)
                .withAspectRatio(1, 1)
                .isCompress(true)
                .isPreviewEggs(true)
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(ACTIVITY_COVER);
    }

    private void modifyGender(int gender) {
        // Only the gender argument is non-null; on success the profile is reloaded so the gender
        // label shows the saved value.
        SelfRepository.getInstance()
                .modifySelfUserInfo(null, gender, null, null, null, null, null)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(
                        AndroidLifecycleScopeProvider.from(this)))
                .subscribe((success) -> {
                    if (success) {
                        getUserInfo();
                        isEditInformation = true;
                    }
                }, (throwable) -> {
                    com.evdarex.uikit.util.CommonUtil.toastThrowable(this, throwable);
                });
    }

    private void modifyBirthday(long birthday) {
        // Sends the birthday in epoch milliseconds as the fifth argument, the rest null; success
        // reloads the profile.
        SelfRepository.getInstance()
                .modifySelfUserInfo(null, null, null, null, birthday, null, null)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(
                        AndroidLifecycleScopeProvider.from(this)))
                .subscribe((success) -> {
                    if (success) {
                        getUserInfo();
                        isEditInformation = true;
                    }
                }, (throwable) -> {
                    com.evdarex.uikit.util.CommonUtil.toastThrowable(this, throwable);
                });
    }

    private void getUserInfo() {
        // Fills every profile row on the main thread; AutoDispose ties the subscription to this
        // activity's lifecycle.
        SelfRepository.getInstance()
                .getSelfUserInfoFromServer()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(
                        AndroidLifecycleScopeProvider.from(this)))
                .subscribe((tUser) -> {
                    this.tUser = tUser;
                    // Voice info is refreshed on every profile load, so a sample recorded on the
                    // voice screen shows once this screen resumes.
                    getVoiceIdentifyInfo(tUser);
                    if (isFirstIn) {
                        isFirstIn = false;
                        getUserPhotoList(tUser);
                    }
                    ImageUtil.getInstance().loadAvatar(EditInformationActivity.this, tUser.getPortrait(), mIvPortrait);
                    mTvNickname.setText(tUser.getNickName());
                    // Gender 0 shows female, 1 male, and any other value unknown.
                    mTvGender.setText(tUser.getGender() == 0 ? getString(R.string.app_mine_edit_info_female) : tUser.getGender() == 1 ? getString(R.string.app_mine_edit_info_male) : getString(R.string.app_mine_edit_info_unknown));
                    mTvSignature.setText(tUser.getSign());
                    // A null birthday leaves the text as it was, so the birthday click handler
                    // falls back to its default start date.
                    if (tUser.getBirthday() != null) {
                        mTvBirthday.setText(TimeUtils.millis2String(tUser.getBirthday(), getString(R.string.app_common_date_format)));
                    }
                    // Also clears the flag set for the portrait picker.
                    choicePort = false;
                }, (throwable) -> {
                    com.evdarex.uikit.util.CommonUtil.toastThrowable(this, throwable);
                });
    }
    
    //获取照片列表
    private void getUserPhotoList(TUser tUser) {
        UserRepository.getInstance()
                .userPhotoList(tUser.getUserId())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(listBean -> {
                    // Arrays.asList gives a fixed-size view, so the removable mirror used by the
                    // delete listener is a separate ArrayList.
                    photoBeanList = Arrays.asList(listBean.getPhotos());
                    localMediaList = new ArrayList<>();
                    // With no photos the adapter is left untouched, so images restored from saved
                    // state stay shown.
                    if (photoBeanList.size() > 0) {
                        for (int i = 0; i < photoBeanList.size(); i++) {
                            LocalMedia localMedia = new LocalMedia();
                            // Path and compressed path both hold the full image URL, and the item
                            // is flagged compressed; the server id is kept for deletePhoto.
                            localMedia.setPath(ImageUtil.getInstance().buildImageFullUrl(photoBeanList.get(i).getUrl(), 0, 0));
                            localMedia.setCompressPath(ImageUtil.getInstance().buildImageFullUrl(photoBeanList.get(i).getUrl(), 0, 0));
                            localMedia.setCompressed(true);
                            localMedia.setId(photoBeanList.get(i).getId());
                            localMediaList.add(localMedia);
                        }
                        mAdapter.setList(localMediaList);
                        mAdapter.notifyDataSetChanged();
                    }
                }, throwable -> {
                    com.evdarex.uikit.util.CommonUtil.toastThrowable(this, throwable);
                });
    }
    
    //获取语音认证信息
    private void getVoiceIdentifyInfo(TUser tUser) {
        // Requests info for this one user only.
        VoiceRepository.getInstance().getVoiceIdentifyInfo(Collections.singletonList(tUser.getUserId()))
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(userInfoBean -> {
                    // One id was requested, so only the first returned user is read.
                    voiceIdentifyInfoBean = Arrays.asList(userInfoBean.getUsers()).get(0);
                    // An empty sample URL hides the play row, since there is nothing to play.
                    if (StringUtils.isEmpty(voiceIdentifyInfoBean.getUrl())) {
                        mLlVoice.setVisibility(View.GONE);
                    } else {
                        // Duration is in milliseconds and integer division drops the fraction,
                        // e.g. 5400 shows as 5 seconds.
                        mTvVoiceIdentify.setText(String.format(Locale.getDefault(), "%d″", voiceIdentifyInfoBean.getDuration() / 1000));
                        mLlVoice.setVisibility(View.VISIBLE);
                    }
                }, throwable -> {
                    com.evdarex.uikit.util.CommonUtil.toastThrowable(this, throwable);
                });
    }

    private void initSelectPic() {
        // Two-column grid for the photo wall.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 2, 1, false);
        mRecyclerView.setLayoutManager(manager);
        // 10 dp converted to pixels between cells.
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, ScreenUtils.dip2px(this, 10)
                , false));
        // The add tile opens a multi-pick limited to the free slots, e.g. 6 minus 5 shown leaves
        // 1; results come back as ACTIVITY_USER_WALL_COVER.
        mAdapter = new GridImageAdapter(this, () -> PictureSelector.create(this).openGallery(PictureMimeType.ofImage()).imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(maxSelectNum - mAdapter.getData().size())
                .minSelectNum(1).imageSpanCount(4).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .isPreviewImage(true)
                .isZoomAnim(true)
                .synOrAsy(true)
                .withAspectRatio(0, 0).cutOutQuality(90)
                .minimumCompressSize(100).forResult(ACTIVITY_USER_WALL_COVER));
        // Restores images held in saved state before the adapter is attached.
        if (savedInstanceState != null) {
            if (savedInstanceState.getParcelableArrayList("selectorList") != null) {
                mAdapter.setList(savedInstanceState.getParcelableArrayList("selectorList"));
            }
        }
        // The adapter gets the same cap used when opening the picker.
        mAdapter.setSelectMax(maxSelectNum);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((v, pos) -> {
            List<LocalMedia> data = mAdapter.getData();
            // Tapping an image opens a full preview of all images, starting at the tapped
            // position.
            if (data.size() > 0) {
                PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(maxSelectNum)
                        .minSelectNum(1)
                        .isCamera(false)
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .isNotPreviewDownload(true)
                        .imageEngine(GlideEngine.createGlideEngine())
                        .openExternalPreview(pos, data);
            }
        });
        mAdapter.setOnDeleteItemClickListener((v, vw, pos) -> {
            int adapterPosition = v.getAdapterPosition();
            // The position is checked against localMediaList, which is filled only by
            // getUserPhotoList, so a stale or missing index removes nothing.
            if (adapterPosition != RecyclerView.NO_POSITION && localMediaList.size() > adapterPosition) {
                // The item leaves the list and grid before deletePhoto is sent; on error a toast
                // is shown and the item is not put back.
                LocalMedia localMedia = localMediaList.remove(adapterPosition);
                mAdapter.notifyItemRemoved(adapterPosition);
                SelfRepository.getInstance().deletePhoto(localMedia.getId())
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                        .subscribe(Functions.emptyConsumer(), (throwable) -> {
                            com.evdarex.uikit.util.CommonUtil.toastThrowable(this, throwable);
                        });
                isEditInformation = true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick returns without any upload.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case ACTIVITY_COVER:
                List<LocalMedia> selectedImgList2 = PictureSelector.obtainMultipleResult(data);
                if (selectedImgList2 == null || selectedImgList2.isEmpty()) return;
                // The portrait picker enables cropping, so the cropped file is uploaded rather
                // than the original.
                String uploadPath2 = selectedImgList2.get(0).getCutPath();
                SelfRepository.getInstance()
                        .modifySelfPortrait(new UploadFileInfoBean(uploadPath2))
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(
                                AndroidLifecycleScopeProvider.from(this)))
                        .subscribe((success) -> {
                            // Reloading refreshes the avatar and also clears the portrait-picker
                            // flag.
                            if (success)
                                getUserInfo();
                        }, (throwable) -> {
                            com.evdarex.uikit.util.CommonUtil.toastThrowable(this, throwable);
                        });
                break;
            case ACTIVITY_USER_WALL_COVER:
                List<LocalMedia> selectedImgList = PictureSelector.obtainMultipleResult(data);
                if (selectedImgList == null || selectedImgList.isEmpty()) return;
                List<Single<Boolean>> singles = new ArrayList<>();
                for (LocalMedia media : selectedImgList) {
                    // The real file path is preferred, with the picker path used when it is empty.
                    String uploadPath = TextUtils.isEmpty(media.getRealPath()) ? media.getPath() : media.getRealPath();
                    singles.add(SelfRepository.getInstance().uploadPhoto(new UploadFileInfoBean(uploadPath)));
                }
                LoadingManager.getInstance().showLoading();
                // zip succeeds only after every upload succeeds; a single failure errors the whole
                // batch, and doFinally hides the loading view either way.
                Single.zip(singles, objects -> true)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(() -> LoadingManager.getInstance().hideLoading())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                        .subscribe(success -> {
                            Toasty.normal(this, R.string.app_mine_edit_info_load_success).show();
                            LoadingManager.getInstance().hideLoading();
                            // Reloads the wall from the server so the new photos appear with their
                            // ids.
                            getUserPhotoList(tUser);
                            isEditInformation = true;
                        }, throwable -> {
                            com.evdarex.uikit.util.CommonUtil.toastThrowable(this, throwable);
                        });
                break;
            default:
                break;
        }
    }
}
