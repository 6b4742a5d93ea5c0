/*
 * Collects everything a new club needs and submits it in one request. Tapping a row opens the
 * image picker, a time picker, or a child editor started for result. Each editor's reply arrives
 * in onActivityResult, which copies it into the fields and the row's label. createClub checks
 * those fields in a fixed order and only then calls VoiceRepository.createClub, so any new
 * required field must be set from one of these paths and checked there. On success the screen
 * opens the new club's chat, refreshes the club list and closes.
 */
package com.evdarex.sliao.ui.club;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.datacenter.repository.beans.GiftShopItemBean;
import com.evdarex.datacenter.repository.beans.UploadFileInfoBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.club.home.widget.clubllist.ClubListManager;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.GlideEngine;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.ThrottleClickListener;

import es.dmoral.toasty.Toasty;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

/**
 *  description ：创建俱乐部
 */
public class CreateClubActivity extends BaseActivity implements ThrottleClickListener {
    private CustomActionBar mActionbar;
    private LinearLayout mLlPortrait;
    private ImageView mIvPortrait;
    private LinearLayout mLlClubName;
    private TextView mTvClubName;
    private LinearLayout mLlClubDesc;
    private TextView mTvClubDesc;
    private LinearLayout mLlRedPacketSendTime;
    private TextView mTvRedPacketSendTime;
    private LinearLayout mLlRedPacketGiftNum;
    private TextView mTvRedPacketGiftNum;
    private Button mBtnCreateClub;
    private ImageView mIvGift;
    /**
     * Holds the cropped portrait's file name and bytes. It stays null until the picker returns,
     * and createClub treats null as no portrait chosen.
     */
    private UploadFileInfoBean uploadFileInfoBean;
    /**
     * Each code is used both as the request code and as the result code the editor must return.
     * onActivityResult requires both to match, so an editor that finishes with any other result
     * code is ignored.
     */
    public static final int CODE_CLUB_NAME =1000;
    public static final int CODE_CLUB_DESC = 1001;
    public static final int CODE_CLUB_GIFT = 1002;
    /**
     * Intent extra keys read in onActivityResult. The child editors must write their results under
     * these same strings; for example, ModifyClubDescActivity also uses "clubDesc".
     */
    public static final String EXT_CLUB_NAME = "clubName";
    public static final String EXT_CLUB_DESC = "clubDesc";
    public static final String EXT_CLUB_GIFT = "clubGift";
    public static final String EXT_CLUB_GIFT_NUM = "clubGiftNum";
    public static final String EXT_CLUB_RED_NUM = "clubRedNum";
    public static final String EXT_CLUB_RED_DESC = "clubRedDesc";
    private String clubName;
    private String clubDesc;
    /**
     * Set together with time by modifySendTime and passed to createClub as separate hour and
     * minute arguments.
     */
    private int hour;
    private int minute;
    private String time;
    /**
     * giftName, giftNum, packetNum and giftDesc are all written at once from the gift editor's
     * result. createClub takes a non-empty giftName as the sign that the whole group is set, and
     * parses the two count strings with Integer.parseInt only at submit time.
     */
    private String giftName;
    private String giftDesc;
    private String packetNum;
    private  long giftId ;
    private String giftIcon;
    private String giftNum;




    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_create_club;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void initView() {
        super.initView();
        mActionbar = (CustomActionBar) findViewById(R.id.actionbar);
        mLlPortrait = (LinearLayout) findViewById(R.id.ll_portrait);
        mIvPortrait = (ImageView) findViewById(R.id.iv_portrait);
        mLlClubName = (LinearLayout) findViewById(R.id.ll_club_name);
        mTvClubName = (TextView) findViewById(R.id.tv_club_name);
        mLlClubDesc = (LinearLayout) findViewById(R.id.ll_club_desc);
        mTvClubDesc = (TextView) findViewById(R.id.tv_club_desc);
        mLlRedPacketSendTime = (LinearLayout) findViewById(R.id.ll_red_packet_send_time);
        mTvRedPacketSendTime = (TextView) findViewById(R.id.tv_red_packet_send_time);
        mLlRedPacketGiftNum = (LinearLayout) findViewById(R.id.ll_red_packet_gift_num);
        mTvRedPacketGiftNum = (TextView) findViewById(R.id.tv_red_packet_gift_num);
        mBtnCreateClub = (Button) findViewById(R.id.btn_create_club);
        mIvGift = findViewById(R.id.iv_gift);


        mLlPortrait.setOnClickListener(this);
        mLlClubName.setOnClickListener(this);
        mLlClubDesc.setOnClickListener(this);
        mLlRedPacketSendTime.setOnClickListener(this);
        mLlRedPacketGiftNum.setOnClickListener(this);
        mBtnCreateClub.setOnClickListener(this);
        mActionbar.setStyle(getString(R.string.app_create_club_title));
    }

    @Override
    public void onThrottleClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.ll_portrait:
                picSelector();
                break;
            case R.id.ll_club_name:
                intent = new Intent(this,ModifyClubNameActivity.class);
                // Passes id 0 and the current label text, so the editor opens prefilled with
                // whatever was entered before.
                intent.putExtras(ModifyClubNameActivity.createBundle(0,mTvClubName.getText().toString()));
                startActivityForResult(intent,CODE_CLUB_NAME);
                break;
            case R.id.ll_club_desc:
                intent = new Intent(this,ModifyClubDescActivity.class);
                // An id of 0 makes ModifyClubDescActivity hand the trimmed text back here instead
                // of saving it to the server, since the club does not exist yet.
                intent.putExtras(ModifyClubDescActivity.createBundle(0,mTvClubDesc.getText().toString()));
                startActivityForResult(intent,CODE_CLUB_DESC);
                break;
            case R.id.ll_red_packet_send_time:
                // Only the fourth and fifth flags are true, so the picker shows just hour and
                // minute columns; modifySendTime keeps only that time of day from the chosen Date.
                new TimePickerBuilder(this, (date,v1) ->
                        modifySendTime(TimeUtils.date2Millis(date)))
                        .setType(new boolean[]{false, false, false, true, true,false})
                        .build()
                        .show();
                break;
            case R.id.ll_red_packet_gift_num:
                intent =new Intent(this,ClubRedSetttingActivity.class);
                intent.putExtras(ClubRedSetttingActivity.createBundle(0));
                startActivityForResult(intent,CODE_CLUB_GIFT);
                break;
            case R.id.btn_create_club:
                createClub();
                break;
            default:break;
        }
    }

    private void createClub() {
        // The checks run in this order and stop at the first failure with a toast: portrait, name,
        // description, send time, then gift settings. The user therefore fixes one missing field
        // at a time.
        if (uploadFileInfoBean==null){
            Toasty.normal(this, "请选择俱乐部头像").show();
            return ;
        }
        if (StringUtils.isEmpty(clubName)){
            Toasty.normal(this, "俱乐部名称不能为空").show();
            return ;
        }
        if (StringUtils.isEmpty(clubDesc)){
            Toasty.normal(this, "俱乐部介绍不能为空").show();
            return ;
        }
        if (StringUtils.isEmpty(time)){
            Toasty.normal(this, "请设置红包发放时间").show();
            return ;
        }
        if (StringUtils.isEmpty(giftName)){
            Toasty.normal(this, "请设置红包礼物及数量").show();
            return ;
        }
        // Results are observed on the main thread because the callbacks touch views and start
        // activities. AutoDispose disposes the request at the lifecycle event matching the state
        // this activity was in when it subscribed.
        VoiceRepository.getInstance().createClub(clubName,uploadFileInfoBean,clubDesc,Integer.parseInt(giftNum),
                Integer.parseInt(packetNum),hour,minute,giftDesc)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(CreateClubActivity.this)))
                .subscribe(bean ->{
                    // The server's returned id, IM id and name drive navigation to the new club's
                    // chat. After that the shared club list is refreshed and this screen closes.
                    RouterUtil.getInstance().toClubChat(this,bean.getId(),bean.getImId(),bean.getName(),true);
                    ClubListManager.getInstance().refreshClubListSimple();
                    finish();

                },e->{
                    // On failure all entered fields stay as they were, so tapping create again
                    // retries with the same data.
                    CommonUtil.toastThrowable(this,e);
                });

    }

    private void modifySendTime(long dateTs) {
        // Formatting to "HH:mm" and splitting it back yields the two numbers. For example, a pick
        // of 9:05 in the evening gives "21:05", so hour is 21 and minute is 5. The format always
        // contains one colon, so the split has exactly two parts.
        time = TimeUtils.millis2String(dateTs, "HH:mm");
        mTvRedPacketSendTime.setText(time);
        String[] split = time.split(":");
        hour = Integer.parseInt(split[0]);
        minute = Integer.parseInt(split[1]);
    }

    public void picSelector(){
        // Asks for a single image from the gallery or camera, cropped to a square and compressed.
        // Because cropping is enabled, the result's cut path is the file read below.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .minSelectNum(1)
                .isPreviewImage(false)
                .isCamera(true)
                .isEnableCrop(true)
                .withAspectRatio(1, 1)
                .isCompress(true)
                .isPreviewEggs(true)
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // maxSelectNum and minSelectNum are both 1, so the list holds one item and
                        // index 0 is the chosen image.
                        String path = result.get(0).getCutPath();
                        String name = FileUtils.getFileName(path);
                        // The whole file is read into memory and kept in uploadFileInfoBean until
                        // submit; choosing again replaces it.
                        byte[] bytes = FileIOUtils.readFile2BytesByChannel(path);
                        uploadFileInfoBean = new UploadFileInfoBean(name,bytes);
                        ImageUtil.getInstance().loadRoundImageLocal(CreateClubActivity.this,path,mIvPortrait);
                    }

                    // Cancelling leaves any earlier portrait and its preview in place.
                    @Override
                    public void onCancel() {
                    }


                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A back press or any other result code falls through every branch, keeping the previous
        // values.
        if (requestCode ==CODE_CLUB_NAME&&resultCode ==CODE_CLUB_NAME){
            clubName = data.getStringExtra(EXT_CLUB_NAME);
            mTvClubName.setText(clubName);
        }else if (requestCode ==CODE_CLUB_DESC&&resultCode==CODE_CLUB_DESC){
            clubDesc = data.getStringExtra(EXT_CLUB_DESC);
            mTvClubDesc.setText(clubDesc);
        }else if (requestCode ==CODE_CLUB_GIFT&&resultCode==CODE_CLUB_GIFT){
            // The gift arrives as a Parcelable, and its name plus the count string fill the label.
            // For example, a gift named "Rose" with count "10" shows "Rosex10".
            GiftShopItemBean bean = data.getParcelableExtra(EXT_CLUB_GIFT);
            giftId = bean.getId();
            giftName = bean.getName();
            giftNum = data.getStringExtra(EXT_CLUB_GIFT_NUM);
            packetNum = data.getStringExtra(EXT_CLUB_RED_NUM);
            giftDesc = data.getStringExtra(EXT_CLUB_RED_DESC);
            ImageUtil.getInstance().loadImage(this,bean.getIcon(),mIvGift,0);
            mTvRedPacketGiftNum.setText(giftName+"x"+giftNum);
        }
    }
}
