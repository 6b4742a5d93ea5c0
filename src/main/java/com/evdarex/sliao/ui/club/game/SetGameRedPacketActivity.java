/*
 * Collects the settings for a truth-or-dare red packet in a group chat and submits them. The
 * caller passes the group id, task text, task type and game type through the Bundle built by
 * createBundle. The activity loads the packet gift when it starts, and two text watchers keep the
 * value preview and the punished-count options in step with the inputs. On the play button,
 * adventurePlay checks the inputs and the user's coin balance, then either offers a recharge
 * dialog or submits the game and closes with a result.
 */
package com.evdarex.sliao.ui.club.game;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.base.Optional;
import com.evdarex.datacenter.http.modules.base.user.account.beans.CoinNumBean;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.datacenter.repository.beans.GiftShopItemBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.ThrottleClickListener;

import es.dmoral.toasty.Toasty;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.Objects;

public class SetGameRedPacketActivity extends BaseActivity implements ThrottleClickListener, CommonWhiteDialog.CommonWhiteDialogListener {
    private CustomActionBar mActionbar;
    private EditText mEtInputCoin;
    private EditText mEtInputNum;
    private TextView mTvOnePerson;
    private TextView mTvTwoPerson;
    private TextView mTvThreePerson;
    private TextView mTvGameType;
    private TextView mTvGameContent;
    private ImageView mIvGiftIcon;
    private TextView mTvGiftPrice;
    private TextView mTvNum;
    private Button mBtnPlay;
    /**
     * Bundle keys that createBundle writes and initBeforeView reads back, so the two must use the
     * same constants.
     */
    private static final String EXT_TYPE = "Type";
    private static final String EXT_TASK_TYPE = "taskType";
    private static final String EXT_GAME_CONTENT = "gameContent";
    private static final String EXT_GROUP_ID = "groupId";
    private int gametype;
    private int taskType;
    private String gameContent;
    private long groupId;
    private static final String FRAGMENT_TAG_RECHARGE = "recharge";
    /**
     * Number of punished people, from 1 to 3. The packet-count watcher sets it, tapping one of the
     * three person options changes it, and adventurePlay sends it with the submit request.
     */
    private int punishNum;//惩罚人数
    /**
     * Gift used as the unit of the packet, whose price multiplies the entered quantity. It stays
     * null until getPacketGiftInfo succeeds, and both the value preview and adventurePlay check
     * for that.
     */
    private GiftShopItemBean giftShopItemBean;

    /**
     * Builds the extras this activity needs. A caller that starts it without these extras makes
     * initBeforeView throw, because each read goes through Objects.requireNonNull on the extras.
     */
    public static Bundle createBundle(long groupId,String gameContent,int taskType,int gametype) {
        Bundle bundle = new Bundle();
        bundle.putString(EXT_GAME_CONTENT, gameContent);
        bundle.putInt(EXT_TASK_TYPE, taskType);
        bundle.putInt(EXT_TYPE, gametype);
        bundle.putLong(EXT_GROUP_ID, groupId);
        return bundle;
    }
    @Override
    protected void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // Missing int or long keys read back as 0 and a missing content string as empty, but a
        // missing extras Bundle fails with a NullPointerException here.
        gametype= Objects.requireNonNull(getIntent().getExtras()).getInt(EXT_TYPE);
        taskType= Objects.requireNonNull(getIntent().getExtras()).getInt(EXT_TASK_TYPE);
        gameContent=Objects.requireNonNull(getIntent().getExtras()).getString(EXT_GAME_CONTENT,"");
        groupId=Objects.requireNonNull(getIntent().getExtras()).getLong(EXT_GROUP_ID);
    }

    @Override
    protected void initView() {
        super.initView();
        mActionbar = findViewById(R.id.actionbar);
        mEtInputCoin = findViewById(R.id.et_input_coin);
        mEtInputNum = findViewById(R.id.et_input_num);
        mTvOnePerson = findViewById(R.id.tv_one_person);
        mTvTwoPerson = findViewById(R.id.tv_two_person);
        mTvThreePerson = findViewById(R.id.tv_three_person);
        mTvGameType = findViewById(R.id.tv_game_type);
        mTvGameContent = findViewById(R.id.tv_game_content);
        mIvGiftIcon = findViewById(R.id.iv_gift_icon);
        mTvGiftPrice = findViewById(R.id.tv_gift_price);
        mTvNum = findViewById(R.id.tv_num);
        mBtnPlay = findViewById(R.id.btn_play);
        mTvOnePerson.setOnClickListener(this);
        mTvTwoPerson.setOnClickListener(this);
        mTvThreePerson.setOnClickListener(this);
        mBtnPlay.setOnClickListener(this);

        mActionbar.setStyle(getString(R.string.app_set_game_packet_title));
    }

    @Override
    protected void initAfterView() {
        super.initAfterView();
        // Starts the gift request before the watchers exist, so a quantity typed before the reply
        // arrives shows no value until the text changes again.
        getPacketGiftInfo();
        // A game type of 1 shows the first label and any other value shows the second, each
        // wrapped in # marks.
        mTvGameType.setText("#"+(gametype==1?"大冒险":"真心话")+"#");
        mTvGameContent.setText(gameContent);
        mEtInputCoin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
               String scoin=s.toString();
               // A lone "0" is cleared. The setText call fires this watcher again with an empty
               // string, and that pass resets the total to 0 and hides the value line.
               if("0".equals(scoin)){
                   mEtInputCoin.setText("");
                   return;
               }
                if(StringUtils.isEmpty(scoin)){
                    mTvNum.setText("0");
                    mTvGiftPrice.setVisibility(View.GONE);
                }else {
                    mTvGiftPrice.setVisibility(View.VISIBLE);
                  // This parse only ever sees a non-empty string that is not "0".
                  int num=Integer.parseInt(scoin);
                    // With no gift loaded yet there is no price, so the value line stays hidden
                    // and the total keeps its last text.
                    if(giftShopItemBean==null){
                        mTvGiftPrice.setVisibility(View.GONE);
                        return;
                    }
                    // The total is quantity times gift price. For example, 150 entered with a
                    // price of 2 shows 300 here and in the value line.
                    mTvNum.setText(CommonUtil.formatPrice(num*giftShopItemBean.getPrice()));
                    mTvGiftPrice.setText("价值"+CommonUtil.formatPrice(num*giftShopItemBean.getPrice())+"钻石");
                }
            }
        });
        mEtInputNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String snum=s.toString();
                // As with the quantity field, a lone "0" is cleared and all person options are
                // hidden. The re-entered watcher then takes the empty branch.
                if("0".equals(snum)){
                    mEtInputNum.setText("");
                    mTvOnePerson.setVisibility(View.GONE);
                    mTvTwoPerson.setVisibility(View.GONE);
                    mTvThreePerson.setVisibility(View.GONE);
                    return;
                }
                if(StringUtils.isEmpty(snum)){
                    mTvOnePerson.setVisibility(View.GONE);
                    mTvTwoPerson.setVisibility(View.GONE);
                    mTvThreePerson.setVisibility(View.GONE);
                }else {
                    // The packet count caps how many people can be punished. With 1 packet only
                    // the first option shows, with 2 the first two show, and any larger count
                    // shows all three. Each time the count changes, the largest shown option is
                    // selected and punishNum is reset to match it.
                    int num=Integer.parseInt(snum);
                    if(num==1){
                        punishNum=1;
                        mTvOnePerson.setVisibility(View.VISIBLE);
                        mTvTwoPerson.setVisibility(View.GONE);
                        mTvThreePerson.setVisibility(View.GONE);
                        mTvOnePerson.setTextColor(Color.parseColor("#ffff90f8"));
                        mTvOnePerson.setBackgroundResource(R.drawable.app_stroke_ffff90f8_corners_10dp);
                        mTvTwoPerson.setTextColor(Color.parseColor("#333333"));
                        mTvTwoPerson.setBackgroundResource(R.drawable.app_stroke_cccccc_corners_10dp);
                        mTvThreePerson.setTextColor(Color.parseColor("#333333"));
                        mTvThreePerson.setBackgroundResource(R.drawable.app_stroke_cccccc_corners_10dp);
                    }else if(num==2){
                        punishNum=2;
                        mTvOnePerson.setVisibility(View.VISIBLE);
                        mTvTwoPerson.setVisibility(View.VISIBLE);
                        mTvThreePerson.setVisibility(View.GONE);
                        mTvOnePerson.setTextColor(Color.parseColor("#333333"));
                        mTvOnePerson.setBackgroundResource(R.drawable.app_stroke_cccccc_corners_10dp);
                        mTvTwoPerson.setTextColor(Color.parseColor("#ffff90f8"));
                        mTvTwoPerson.setBackgroundResource(R.drawable.app_stroke_ffff90f8_corners_10dp);
                        mTvThreePerson.setTextColor(Color.parseColor("#333333"));
                        mTvThreePerson.setBackgroundResource(R.drawable.app_stroke_cccccc_corners_10dp);
                    }else {
                        punishNum=3;
                        mTvOnePerson.setVisibility(View.VISIBLE);
                        mTvTwoPerson.setVisibility(View.VISIBLE);
                        mTvThreePerson.setVisibility(View.VISIBLE);
                        mTvTwoPerson.setTextColor(Color.parseColor("#333333"));
                        mTvTwoPerson.setBackgroundResource(R.drawable.app_stroke_cccccc_corners_10dp);
                        mTvOnePerson.setTextColor(Color.parseColor("#333333"));
                        mTvOnePerson.setBackgroundResource(R.drawable.app_stroke_cccccc_corners_10dp);
                        mTvThreePerson.setTextColor(Color.parseColor("#ffff90f8"));
                        mTvThreePerson.setBackgroundResource(R.drawable.app_stroke_ffff90f8_corners_10dp);
                    }
                }
            }
        });
    }

    /**
     * 大冒险玩法
     */
    private void adventurePlay() {
        // If the gift has not loaded, the tap only retries the load and does not submit. The user
        // must tap again once it succeeds.
        if(giftShopItemBean==null){
            getPacketGiftInfo();
            return;
        }
       String scoin=mEtInputCoin.getText().toString().trim();//总数量
        if(StringUtils.isEmpty(scoin)){
            Toasty.normal(this,"请输入数量").show();
            return;
        }

        String snum=mEtInputNum.getText().toString().trim();//个数

        if(StringUtils.isEmpty(snum)){
            Toasty.normal(this,"请输入红包个数").show();
            return;
        }
      // Inputs are checked in this order: gift loaded, quantity given, packet count given and at
      // least 1, quantity at least 100, and quantity not below the packet count. The first failing
      // check shows a toast and stops.
      if(Integer.parseInt(snum)<1){
            Toasty.normal(this,"请输入红包个数").show();
            return;
        }
        if(Integer.parseInt(scoin)<100){
            Toasty.normal(this,"输入数量不低于100").show();
            return;
        }
        // Each packet must get at least one unit. For example, a quantity of 100 allows up to 100
        // packets.
        if(Integer.parseInt(scoin)<Integer.parseInt(snum)){
            Toasty.normal(this,"红包个数应小于总金额").show();
            return;
        }
        // Reads the current balance before submitting, so the cost check uses fresh data.
        // AutoDispose ties both requests to this activity's lifecycle, so their callbacks do not
        // run after it is destroyed.
        SelfRepository.getInstance().getSelfCoinNum(1).observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new Consumer<CoinNumBean>() {
                    @Override
                    public void accept(CoinNumBean coinNumBean) throws Exception {
                        // The cost is quantity times gift price. For example, 100 at price 2 needs
                        // a balance of at least 200. A lower balance opens the recharge prompt
                        // instead of submitting.
                        if(coinNumBean.getNum() < Integer.parseInt(scoin)*giftShopItemBean.getPrice()){
                            showRechargeDialog();
                        }else {
                            // Sends the quantity, packet count, punished count and the values
                            // received in the extras. The inputs are read again from the strings
                            // captured when play was tapped, not from the fields' current text.
                            VoiceRepository.getInstance().adventurePlay(groupId,Integer.parseInt(scoin),Integer.parseInt(snum),punishNum,taskType,gameContent,gametype)
                                    .observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(SetGameRedPacketActivity.this)))
                                    .subscribe(new Consumer<Optional<Void>>() {
                                        @Override
                                        public void accept(Optional<Void> voidOptional) throws Exception {
                                            // Reports success to the caller with result code 1000
                                            // and an empty Intent before closing. A failure toasts
                                            // the error and leaves the screen open so the user can
                                            // retry.
                                            setResult(1000,new Intent());
                                            finish();
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            CommonUtil.toastThrowable(SetGameRedPacketActivity.this,throwable);
                                        }
                                    });
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        CommonUtil.toastThrowable(SetGameRedPacketActivity.this,throwable);
                    }
                });
    }
    /**
     * Loads the packet gift, stores it for price calculations and shows its icon. It is called at
     * startup and again from adventurePlay when the first load has not completed.
     */
    private void getPacketGiftInfo(){
        VoiceRepository.getInstance().getPacketGiftInfo().observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new Consumer<GiftShopItemBean>() {
                    @Override
                    public void accept(GiftShopItemBean giftShopItemBean1) throws Exception {
                        // Storing the gift here lets later quantity edits and the play button use
                        // its price.
                        giftShopItemBean=giftShopItemBean1;
                        ImageUtil.getInstance().loadImage(SetGameRedPacketActivity.this,giftShopItemBean.getIcon(),mIvGiftIcon,0);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        CommonUtil.toastThrowable(SetGameRedPacketActivity.this,throwable);
                    }
                });
    }

    @Override
    public void onThrottleClick(View v) {
        // The three person options set punishNum and move the highlight colour and border to the
        // tapped option, with the other two back in grey. These are the same styles the
        // packet-count watcher applies.
        switch (v.getId()){
            case R.id.tv_one_person:
                punishNum=1;
                mTvOnePerson.setTextColor(Color.parseColor("#ffff90f8"));
                mTvOnePerson.setBackgroundResource(R.drawable.app_stroke_ffff90f8_corners_10dp);
                mTvTwoPerson.setTextColor(Color.parseColor("#333333"));
                mTvTwoPerson.setBackgroundResource(R.drawable.app_stroke_cccccc_corners_10dp);
                mTvThreePerson.setTextColor(Color.parseColor("#333333"));
                mTvThreePerson.setBackgroundResource(R.drawable.app_stroke_cccccc_corners_10dp);
                break;
            case R.id.tv_two_person:
                punishNum=2;
                mTvOnePerson.setTextColor(Color.parseColor("#333333"));
                mTvOnePerson.setBackgroundResource(R.drawable.app_stroke_cccccc_corners_10dp);
                mTvTwoPerson.setTextColor(Color.parseColor("#ffff90f8"));
                mTvTwoPerson.setBackgroundResource(R.drawable.app_stroke_ffff90f8_corners_10dp);
                mTvThreePerson.setTextColor(Color.parseColor("#333333"));
                mTvThreePerson.setBackgroundResource(R.drawable.app_stroke_cccccc_corners_10dp);
                break;
            case R.id.tv_three_person:
                punishNum=3;
                mTvTwoPerson.setTextColor(Color.parseColor("#333333"));
                mTvTwoPerson.setBackgroundResource(R.drawable.app_stroke_cccccc_corners_10dp);
                mTvOnePerson.setTextColor(Color.parseColor("#333333"));
                mTvOnePerson.setBackgroundResource(R.drawable.app_stroke_cccccc_corners_10dp);
                mTvThreePerson.setTextColor(Color.parseColor("#ffff90f8"));
                mTvThreePerson.setBackgroundResource(R.drawable.app_stroke_ffff90f8_corners_10dp);
                break;
            // The play button is the only path to validation and submission.
            case R.id.btn_play:
                adventurePlay();
                break;
        }
    }
    /**
     * Layout inflated by BaseActivity. It must contain every view id that initView looks up.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_set_game_red_packet;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }
    /**
     * 充值
     */
    private void showRechargeDialog() {
        // The tag lookup prevents a second recharge dialog from stacking when play is tapped
        // again. showNow adds the fragment at once, so a repeated check finds it.
        if(getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_RECHARGE)==null){
            CommonWhiteDialog.newInstance(getString(R.string.app_room_please_recharge),getString(R.string.app_room_please_recharge_context),
                    getString(R.string.app_room_please_recharge_confirm),null)
                    .showNow(getSupportFragmentManager(),FRAGMENT_TAG_RECHARGE);
        }
    }

    @Override
    public void commonWhiteDialogCancelClick(CommonWhiteDialog dialog) {
        String tag = dialog.getTag();
        // The recharge dialog is the only one this activity shows, so any other tag is treated as
        // a programming error and throws. Cancelling just lets the dialog close.
        switch (tag) {
            case FRAGMENT_TAG_RECHARGE:
                break;
            default:
                throw new Error("Wrong common white dialog tag: " + tag);
        }
    }

    @Override
    public void commonWhiteDialogConfirmClick(CommonWhiteDialog dialog) {
        String tag = dialog.getTag();
        switch (tag) {
            case FRAGMENT_TAG_RECHARGE:
                // Confirming opens the recharge screen. This activity stays open, so the user can
                // return and tap play again, which rereads the balance.
                RouterUtil.getInstance().toMineRecharge(this);
                break;
            default:
                throw new Error("Wrong common white dialog tag: " + tag);
        }
    }
}
