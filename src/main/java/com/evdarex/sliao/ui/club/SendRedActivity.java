/*
 * Collects a red-packet amount and packet count, shows the amount's diamond value using a gift
 * price fetched at start, and sends the packet to the club after a balance check.
 * getPacketGiftInfo fills giftShopItemBean, and the text watchers use it to show the value.
 * adventurePlay validates the inputs, re-fetches the gift if it is still missing, then queries the
 * balance. It then either opens the recharge dialog or calls sendClubRedPacket, finishing on
 * success. The dialog callbacks identify the dialog by its tag and open the recharge screen on
 * confirm.
 */
package com.evdarex.sliao.ui.club;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatLayoutUI;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.datacenter.repository.beans.GiftShopItemBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.ThrottleClickListener;

import es.dmoral.toasty.Toasty;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class SendRedActivity extends BaseActivity implements CommonWhiteDialog.CommonWhiteDialogListener {
    /**
     * Used both to check whether the recharge dialog is already showing and to identify it in the
     * dialog callbacks.
     */
    private static final String FRAGMENT_TAG_RECHARGE = "recharge";
    private CustomActionBar mActionbar;
    private EditText mEtInputCoin;
    private EditText mEtInputNum;
    private TextView mTvNum;
    private Button mBtnPlay;
    private ImageView mIvGiftIcon;
    private TextView mTvGiftPrice;
    private EditText mEtRedContent;

    /**
     * Stays null until getPacketGiftInfo succeeds. Until then the amount watcher shows no value,
     * and adventurePlay fetches the gift again instead of sending.
     */
    private GiftShopItemBean giftShopItemBean;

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

        // Places the cursor after any text already in the message box.
        mEtRedContent.setSelection(mEtRedContent.getText().toString().length());
        mActionbar.setStyle(getString(R.string.send_red));
        // The cast turns the lambda into a ThrottleClickListener, so the click reaches
        // adventurePlay through the throttled path.
        mBtnPlay.setOnClickListener((ThrottleClickListener) view -> adventurePlay());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_send_red;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void initAfterView() {
        super.initAfterView();
        getPacketGiftInfo();
        //总钻石输入
        mEtInputCoin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String content = editable.toString();
                // A lone "0" is cleared so the amount cannot start with zero. Clearing re-enters
                // this watcher with empty text, which resets the total, so this pass returns
                // early.
                if ("0".equals(content)) {
                    mEtInputCoin.setText("");
                    return;
                }
                if (StringUtils.isEmpty(content)) {
                    mTvNum.setText("0");
                    mTvGiftPrice.setVisibility(View.GONE);
                } else if (giftShopItemBean != null) {
                    mTvGiftPrice.setVisibility(View.VISIBLE);
                    // The amount multiplied by the gift price gives the diamond value; for
                    // example, amount 100 at price 10 formats 1000 for both views.
                    mTvGiftPrice.setText("价值" + CommonUtil.formatPrice(Integer.parseInt(content) * giftShopItemBean.getPrice()) + "钻石");
                    mTvNum.setText(CommonUtil.formatPrice(Integer.parseInt(content) * giftShopItemBean.getPrice()));
                }
            }
        });

        //红包个数
        mEtInputNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String numText = editable.toString();
                // Same rule for the packet count: a lone "0" is cleared.
                if ("0".equals(numText)) {
                    mEtInputNum.setText("");
                }
            }
        });
    }

    private void getPacketGiftInfo() {
        VoiceRepository.getInstance().getPacketGiftInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(giftShopItemBean -> {
                    //获取礼物信息
                    this.giftShopItemBean = giftShopItemBean;
                    ImageUtil.getInstance().loadImage(this, giftShopItemBean.getIcon(), mIvGiftIcon, 0);
                }, throwable -> {
                    CommonUtil.toastThrowable(this, throwable);
                });
    }

    /**
     * Checks run in order and stop at the first failure. For example, amount 99 is rejected as
     * below 100, and amount 100 with count 150 is rejected because the count exceeds the amount.
     */
    private void adventurePlay() {
        if (giftShopItemBean == null) {
            getPacketGiftInfo();
            return;
        }
        String inputCoin = mEtInputCoin.getText().toString().trim();
        if (StringUtils.isEmpty(inputCoin)) {
            Toasty.normal(this, "请输入数量").show();
            return;
        }
        String inputNum = mEtInputNum.getText().toString().trim();
        if (StringUtils.isEmpty(inputNum)) {
            Toasty.normal(this, "请输入红包个数").show();
            return;
        }
        if (Integer.parseInt(inputCoin) < 100) {
            Toasty.normal(this, "输入数量不低于100").show();
            return;
        }
        if (Integer.parseInt(inputCoin) < Integer.parseInt(inputNum)) {
            Toasty.normal(this, "红包个数应小于总金额").show();
            return;
        }

        String inputContent = mEtRedContent.getText().toString().trim();
        if (StringUtils.isEmpty(inputContent)){
            // A blank message is replaced with a default greeting before sending.
            inputContent = "恭喜发财，大吉大利";
        }
        //进行判断余额是否足够与充值
        String finalInputContent = inputContent;
        SelfRepository.getInstance().getSelfCoinNum(1).observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(coinNumBean -> {
                    //红包总金额(钻石)、剩余钻石
                    if (coinNumBean.getNum() < Integer.parseInt(inputCoin) * giftShopItemBean.getPrice()) {
                        showRechargeDialog();
                    } else {
                        // Sends the raw amount and count, not the diamond value, for the club id
                        // read from ChatLayoutUI.clubId. The screen closes only after a successful
                        // send.
                        VoiceRepository.getInstance().sendClubRedPacket(ChatLayoutUI.clubId,
                                Integer.parseInt(inputCoin),
                                Integer.parseInt(inputNum),
                                finalInputContent)
                                .observeOn(AndroidSchedulers.mainThread())
                                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                                .subscribe(optional -> {
                                    Toasty.normal(this, "发送成功").show();
                                    finish();
                                }, throwable -> CommonUtil.toastThrowable(this, throwable));
                    }
                }, throwable -> {
                    CommonUtil.toastThrowable(this, throwable);
                });
    }

    private void showRechargeDialog() {
        // The dialog is shown only when no fragment with the recharge tag exists, so repeated taps
        // do not stack dialogs.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_RECHARGE) == null) {
            CommonWhiteDialog.newInstance(
                    getString(R.string.app_room_please_recharge),
                    getString(R.string.app_room_please_recharge_context),
                    getString(R.string.app_room_please_recharge_confirm),
                    null
            ).showNow(getSupportFragmentManager(), FRAGMENT_TAG_RECHARGE);
        }
    }

    @Override
    public void commonWhiteDialogCancelClick(CommonWhiteDialog dialog) {
        // Cancel does nothing for the recharge tag, and any other tag throws an Error.
        String tag = dialog.getTag();
        switch (tag) {
            case FRAGMENT_TAG_RECHARGE:
                break;
            default:
                throw new Error("Wrong common white dialog tag: " + tag);
        }
    }

    @Override
    public void commonWhiteDialogConfirmClick(CommonWhiteDialog dialog) {
        // Confirm on the recharge dialog opens the recharge screen, and any other tag throws an
        // Error.
        String tag = dialog.getTag();
        switch (tag) {
            case FRAGMENT_TAG_RECHARGE:
                RouterUtil.getInstance().toMineRecharge(this);
                break;
            default:
                throw new Error("Wrong common white dialog tag: " + tag);
        }
    }
}
