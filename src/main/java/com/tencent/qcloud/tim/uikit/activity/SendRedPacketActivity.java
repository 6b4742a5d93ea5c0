/*
 * Composes a red packet. Tapping the gift row opens ClubSendGiftSettingActivity with club id 0 and
 * waits for its result, which fills in the gift name, count, icon and total price. giftName,
 * giftNum and giftId hold the last returned selection, and the send button requires a gift to have
 * been chosen.
 */
package com.tencent.qcloud.tim.uikit.activity;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.tencent.qcloud.tim.uikit.R;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.datacenter.repository.beans.GiftShopItemBean;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ImageUtil;

import es.dmoral.toasty.Toasty;

/**
 * 发送红包
 */
public class SendRedPacketActivity extends BaseActivity {
    /**
     * Serves as both request code and expected result code, so onActivityResult accepts only
     * results returned by ClubSendGiftSettingActivity's confirm path.
     */
    public static final int CODE_CLUB_GIFT = 1002;
    public static final String EXT_CLUB_GIFT = "clubGift";
    public static final String EXT_CLUB_GIFT_NUM = "clubGiftNum";

    private CustomActionBar mActionbar;
    private LinearLayout mLlRedPacketGiftNum;
    private ImageView mIvGift;
    private TextView mTvRedPacketGiftNum;
    private EditText mEtRedContent;
    private TextView mTvNum;
    private Button mBtnSend;

    /**
     * giftName stays null until a result arrives, and the send check relies on that.
     */
    private String giftName, giftNum;
    private long giftId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_send_red_packet;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void initView() {
        super.initView();
        mActionbar = findViewById(R.id.actionbar);
        mLlRedPacketGiftNum = findViewById(R.id.ll_red_packet_gift_num);
        mIvGift = findViewById(R.id.iv_gift);
        mTvRedPacketGiftNum = findViewById(R.id.tv_red_packet_gift_num);
        mEtRedContent = findViewById(R.id.et_red_content);
        mTvNum = findViewById(R.id.tv_num);
        mBtnSend = findViewById(R.id.btn_send);

        // Puts the cursor after any prefilled text.
        mEtRedContent.setSelection(mEtRedContent.getText().toString().length());

        mLlRedPacketGiftNum.setOnClickListener(view -> {
            Intent intent = new Intent(this, ClubSendGiftSettingActivity.class);
            intent.putExtras(ClubSendGiftSettingActivity.createBundle(0));//0，红包使用
            startActivityForResult(intent, CODE_CLUB_GIFT);
        });
        mBtnSend.setOnClickListener(view -> {
            // StringUtils.isEmpty treats null as empty, so sending is blocked until a gift has
            // been returned.
            if (StringUtils.isEmpty(giftName)) {
                Toasty.normal(this, "请选择礼物").show();
                return;
            }

            String s = mEtRedContent.getText().toString().trim();
            StringUtils.isEmpty(s);

        });

        mActionbar.setStyle(getString(R.string.send_red));

    }

    @Override
    protected void initAfterView() {
        super.initAfterView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must equal CODE_CLUB_GIFT; a back press returns RESULT_CANCELED and is
        // skipped, so data carries the gift extras here.
        if ((requestCode == CODE_CLUB_GIFT) && resultCode == CODE_CLUB_GIFT) {
            GiftShopItemBean item = data.getParcelableExtra(EXT_CLUB_GIFT);
            giftId = item.getId();
            giftName = item.getName();
            giftNum = data.getStringExtra(EXT_CLUB_GIFT_NUM);

            ImageUtil.getInstance().loadImage(this, item.getIcon(), mIvGift, 0);
            mTvRedPacketGiftNum.setText(giftName + "x" + giftNum);
            // giftNum arrives as a string and is parsed back to an int for the total, e.g. count
            // "3" of a 2.0 gift shows "x" followed by formatPrice(6.0).
            mTvNum.setText("x" + CommonUtil.formatPrice(Integer.parseInt(giftNum) * item.getPrice()));

        }
    }


}
