/*
 * Screen for setting up a club red packet. The user enters a gift count, a packet count and a
 * greeting, and sees the count multiplied by the packet gift's price. On start it requests the
 * packet gift and, when a club id is given, that club's saved packet settings; both write into the
 * same fields, and the count watcher recomputes the total whenever either arrives. On confirm the
 * inputs are checked in order. The values are then either saved to the server for that club before
 * returning, or, when the club id is 0, handed straight back to the caller as result code 1002.
 */
package com.evdarex.sliao.ui.club;

import android.content.Intent;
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
import com.evdarex.datacenter.repository.IMRepository;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.datacenter.repository.beans.GiftShopItemBean;
import com.evdarex.datacenter.repository.beans.GroupDetailBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.ThrottleClickListener;

import es.dmoral.toasty.Toasty;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Objects;

public class ClubRedSetttingActivity extends BaseActivity implements ThrottleClickListener {
    private static final String EXT_CLUB_ID = "clubId";

    /**
     * Builds the extras that initBeforeView reads. Passing 0 means the packet is not yet tied to a
     * club.
     */
    public static Bundle createBundle(long clubId) {
        Bundle bundle = new Bundle();
        bundle.putLong(EXT_CLUB_ID,clubId);
        return bundle;
    }

    /**
     * A value of 0 means no club: getGroupDetail skips loading, and adventurePlay returns the
     * values without calling the server.
     */
    private long clubId;
    private CustomActionBar mActionbar;
    private EditText mEtInputCoin;
    private EditText mEtInputNum;
    private EditText mEtRedContent;
    private TextView mTvNum;
    private Button mBtnPlay;
    private ImageView mIvGiftIcon;
    /**
     * Packet gift set by getPacketGiftInfo. It is null until that request succeeds, and while it
     * is null the count watcher leaves the total unchanged.
     */
    private GiftShopItemBean giftShopItemBean;
    private TextView mTvGiftPrice;

    @Override
    protected void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
       // requireNonNull makes a launch without any extras fail here. An extras bundle that lacks
       // the key reads as 0, which is the no-club case.
       clubId= Objects.requireNonNull(getIntent().getExtras()).getLong(EXT_CLUB_ID);
    }

    @Override
    protected void initView() {
        super.initView();
        mActionbar = findViewById(R.id.actionbar);
        mEtInputCoin = findViewById(R.id.et_input_coin);
        mEtInputNum = findViewById(R.id.et_input_num);
        mTvNum = findViewById(R.id.tv_num);
        mBtnPlay = findViewById(R.id.btn_play);
        mIvGiftIcon = findViewById(R.id.iv_gift_icon);
        mTvGiftPrice = findViewById(R.id.tv_gift_price);
        mEtRedContent = findViewById(R.id.et_red_content);
        // Places the cursor after any preset greeting text.
        mEtRedContent.setSelection(mEtRedContent.getText().toString().length());

        mBtnPlay.setOnClickListener(this);
        mActionbar.setStyle(getString(R.string.app_set_day_packet_title));

    }

    @Override
    protected void initAfterView() {
        super.initAfterView();
        // Both requests run at once and may finish in either order. Each one rewrites the count
        // field, so the total is computed by whichever arrives second, provided the gift has
        // loaded.
        getPacketGiftInfo();
        getGroupDetail();
        mEtInputCoin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String mEtCoin=s.toString();
                // Only the exact text 0 is cleared, so 05 passes through. Clearing reruns this
                // watcher with an empty string, which then shows a total of 0 and hides the price
                // line.
                if ("0".equals(mEtCoin)){
                    mEtInputCoin.setText("");
                }else if (StringUtils.isEmpty(mEtCoin)){
                    mTvNum.setText("0");
                    mTvGiftPrice.setVisibility(View.GONE);

                }else if (giftShopItemBean!=null){
                    mTvGiftPrice.setVisibility(View.VISIBLE);
                    // A count of 5 with a gift price of 20 gives 100, which goes through
                    // formatPrice. The same product also fills the total view on the next line.
                    mTvGiftPrice.setText("价值"+CommonUtil.formatPrice(Integer.parseInt(mEtCoin)*giftShopItemBean.getPrice())+"钻石");
                    mTvNum.setText(CommonUtil.formatPrice(Integer.parseInt(mEtCoin)*giftShopItemBean.getPrice()));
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
                String mEtNum=s.toString();
                // Same rule as the count field: a lone 0 is cleared, and anything else is kept.
                if ("0".equals(mEtNum)){
                    mEtInputNum.setText("");
                }

            }
        });
    }

    /**
     * Results arrive on the main thread, and AutoDispose ties the subscription to the activity
     * lifecycle, so callbacks stop once the activity goes away. A failure only shows a toast.
     */
    private void getPacketGiftInfo() {
        VoiceRepository.getInstance().getPacketGiftInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(giftShopItemBean -> {
                    ClubRedSetttingActivity.this.giftShopItemBean=giftShopItemBean;
                    // Runs the count watcher again so a count entered before the gift loaded gets its total.
                    mEtInputCoin.setText(mEtInputCoin.getText().toString());
                    // setText moves the cursor to the start, so it is put back at the end.
                    mEtInputCoin.setSelection(mEtInputCoin.getText().toString().length());
                    ImageUtil.getInstance().loadImage(this,giftShopItemBean.getIcon(),mIvGiftIcon,0);
                }, throwable -> {
                    CommonUtil.toastThrowable(this,throwable);
                });
    }


    private void getGroupDetail() {
        // Without a club there are no saved settings to load, and the form stays blank.
        if (clubId==0)return;
        IMRepository.getInstance().getGroupDetail(clubId)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(groupDetailBean -> {
                        renderingView(groupDetailBean);
                },throwable -> {
                        CommonUtil.toastThrowable(this,throwable);
                });
    }
    /**
     * Fills the form from the club's saved packet. Setting the count text fires the count watcher,
     * so the total updates here if the gift has already loaded. A null or empty greeting is
     * written as an empty string.
     */
    private void renderingView(GroupDetailBean groupDetailBean) {
        mEtInputCoin.setText(String.valueOf(groupDetailBean.getPacket().getGiftNum()));
        mEtInputNum.setText(String.valueOf(groupDetailBean.getPacket().getNum()));
        mEtRedContent.setText(StringUtils.isEmpty(groupDetailBean.getPacket().getDesc())?"":groupDetailBean.getPacket().getDesc());
        mEtInputCoin.setSelection(mEtInputCoin.getText().toString().length());
    }

    /**
     * Checks the form in a fixed order and stops at the first failure with a toast. The checks
     * are: count present, packet number present, count at least 100, and count not below the
     * packet number. For example, a count of 150 with 200 packets fails the last check, while 150
     * with 150 passes.
     */
    private void adventurePlay() {
        String coinStr=mEtInputCoin.getText().toString().trim();
        if (StringUtils.isEmpty(coinStr)){
            Toasty.normal(this,"请输入数量").show();
            return;
        }
        String numStr=mEtInputNum.getText().toString().trim();
        if (StringUtils.isEmpty(numStr)){
            Toasty.normal(this,"请输入红包个数").show();
            return;
        }

        if (Integer.parseInt(coinStr)<100){
            Toasty.normal(this,"输入数量不低于100").show();
            return;
        }
        if (Integer.parseInt(coinStr)<Integer.parseInt(numStr)){
            Toasty.normal(this,"红包个数应小于总金额").show();
            return;
        }
        String descStr=mEtRedContent.getText().toString().trim();
        if (StringUtils.isEmpty(descStr)){
            // A blank greeting is replaced by a fixed default, which is sent to the server or
            // returned.
            descStr="恭喜发财，大吉大利";
        }
        // With a club, the settings are saved first, and the screen closes only on success; a
        // failure shows a toast and leaves the form open.
        if (0L!=clubId){
            // The lambda needs an effectively final copy because descStr may be reassigned above.
            String finalDescStr = descStr;
            VoiceRepository.getInstance().modifyClubRedPacket(clubId,Integer.parseInt(coinStr),
                    Integer.parseInt(numStr),null,null, descStr)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(optional -> {
                        // Extras carry the gift bean as loaded so far, plus the count, packet
                        // number and greeting as trimmed strings.
                        Intent intent=new Intent();
                        intent.putExtra("clubGift",giftShopItemBean);
                        intent.putExtra("clubGiftNum",coinStr);
                        intent.putExtra("clubRedNum",numStr);
                        intent.putExtra("clubRedDesc", finalDescStr);
                        setResult(1002,intent);
                        finish();
                    },throwable -> {
                        CommonUtil.toastThrowable(this,throwable);
                    });
        }else{
            // No club: the same extras are returned at once, with no server call.
            Intent intent=new Intent();
            intent.putExtra("clubGift",giftShopItemBean);
            intent.putExtra("clubGiftNum",coinStr);
            intent.putExtra("clubRedNum",numStr);
            intent.putExtra("clubRedDesc", descStr);
            setResult(1002,intent);
            finish();
        }

    }

    @Override
    public void onThrottleClick(View v) {
        // btn_play is the only view that registers this activity as its click listener.
        switch (v.getId()){
            case R.id.btn_play:
                adventurePlay();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_club_red_settting;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

}
