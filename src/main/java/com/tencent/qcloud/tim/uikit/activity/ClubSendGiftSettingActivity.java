/*
 * Lets the user pick one gift from a four-column grid loaded from the voice repository and set a
 * quantity, while showing the total price as unit price times count. The adapter callbacks and the
 * click handler share three fields: the highlighted position oldTagPosition, the unit price
 * diamondPrice and the count giftNum. Each change to one of them is followed by re-rendering the
 * total. The gift list is requested in initAfterView only after initRv has created the adapter.
 * When the screen is launched with club id 0, confirming returns the chosen gift and its count to
 * the caller as an activity result.
 */
package com.tencent.qcloud.tim.uikit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.qcloud.tim.uikit.R;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.datacenter.repository.beans.GiftShopItemBean;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.ThrottleClickListener;

import es.dmoral.toasty.Toasty;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Objects;

/**
 * 俱乐部送礼物设置页面
 */
public class ClubSendGiftSettingActivity extends BaseActivity implements ThrottleClickListener {
    /**
     * Extras key under which createBundle stores the club id and initBeforeView reads it back.
     */
    private static final String EXT_CLUB_ID = "clubId";

    private long clubId;
    private CustomActionBar mActionbar;
    private RecyclerView mRvRedGift;
    private SmartRefreshLayout mSrlRefresh;
    private LinearLayout mLlMinus;
    private TextView mTvGiftNum;
    private LinearLayout mLlPlus;
    private TextView mTvDiamondNum;
    private Button mBtnClubSendGiftConfirm;
    private BaseQuickAdapter<GiftShopItemBean, BaseViewHolder> mSendGiftSettingAdapter;
    /**
     * Adapter position of the highlighted gift; it starts at 0 so the first item counts as
     * selected before any tap, and confirm uses it to pick the returned item.
     */
    private int oldTagPosition = 0;//选中位置
    /**
     * Quantity mirrored in mTvGiftNum; it starts at 1 and the minus button does not lower it below
     * 1.
     */
    private int giftNum = 1;
    /**
     * Unit price of the selected gift; each update of the total shows this times giftNum, e.g.
     * price 5.0 with count 3 shows formatPrice(15.0).
     */
    private double diamondPrice;
    /**
     * One-shot flag so that binding position 0 seeds the price only on the first bind, not every
     * time that row is rebound after scrolling or a selection change.
     */
    private boolean isFisrt = true;

    /**
     * Builds the extras this screen expects; SendRedPacketActivity passes 0 here to use it for a
     * red packet.
     */
    public static Bundle createBundle(long clubId) {
        Bundle exts = new Bundle();
        exts.putLong(EXT_CLUB_ID, clubId);
        return exts;
    }

    @Override
    protected void initBeforeView(Bundle bundle) {
        super.initBeforeView(bundle);
        // requireNonNull throws at once if the screen was started without extras; a bundle lacking
        // the key gives 0 from getLong.
        clubId = Objects.requireNonNull(getIntent().getExtras()).getLong(EXT_CLUB_ID);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_club_send_gift_setting_tui;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void initView() {
        super.initView();

        mActionbar = findViewById(R.id.actionbar);
        mRvRedGift = findViewById(R.id.rv_red_gift);
        mSrlRefresh = findViewById(R.id.srl_refresh);

        mLlMinus = findViewById(R.id.ll_minus);
        mTvGiftNum = findViewById(R.id.tv_gift_num);
        mLlPlus = findViewById(R.id.ll_plus);

        mTvDiamondNum = findViewById(R.id.tv_diamond_num);
        mBtnClubSendGiftConfirm = findViewById(R.id.btn_club_send_gift_confirm);

        mLlMinus.setOnClickListener(this);
        mLlPlus.setOnClickListener(this);
        mBtnClubSendGiftConfirm.setOnClickListener(this);

        mActionbar.setStyle(getString(R.string.app_club_send_gift_setting_title));

    }

    @Override
    protected void initAfterView() {
        super.initAfterView();
        // initRv must run before getGift because the subscription callback writes into
        // mSendGiftSettingAdapter.
        initRv();
        getGift();
    }

    /**
     * Delivers results on the main thread and binds the subscription to this activity's lifecycle
     * through AutoDispose, so callbacks stop once the screen is destroyed. An empty list shows the
     * shared empty layout; an error is shown as a toast.
     */
    private void getGift() {
        VoiceRepository.getInstance()
                .getGiftShopItems()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(data -> {
                    if (data.size() == 0) {
                        mSendGiftSettingAdapter.setEmptyView(R.layout.app_recyclerview_empty);
                        mSrlRefresh.finishRefresh(true);
                    } else {
                        mSendGiftSettingAdapter.setList(data);
                    }
                }, throwable -> {
                    CommonUtil.toastThrowable(this, throwable);
                });
    }

    private void initRv() {
        mSrlRefresh.setRefreshHeader(new ClassicsHeader(this));
        mSrlRefresh.setRefreshFooter(new ClassicsFooter(this));
        // With no more data the footer never asks for more; a pull-to-refresh just closes itself
        // after one second without reloading.
        mSrlRefresh.setNoMoreData(true);

        mSrlRefresh.setOnRefreshListener(refreshLayout -> {
            mSrlRefresh.finishRefresh(1000);

        });

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        mRvRedGift.setLayoutManager(gridLayoutManager);
        mSendGiftSettingAdapter = new BaseQuickAdapter<GiftShopItemBean, BaseViewHolder>(R.layout.app_item_choose_red_gift) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, GiftShopItemBean item) {
                ImageUtil.getInstance().loadImage(ClubSendGiftSettingActivity.this, item.getIcon(), holder.getView(R.id.iv_gift), 0);
                holder.setText(R.id.tv_gift_name, item.getName());
                holder.setText(R.id.tv_gift_diamond_num, CommonUtil.formatPrice(item.getPrice()));

                // Row views are recycled, so the background is set on every bind: highlighted only
                // at oldTagPosition and cleared elsewhere, or a reused view would keep a stale
                // highlight.
                if (oldTagPosition == holder.getLayoutPosition()) {
                    holder.setBackgroundResource(R.id.ll_gift, R.drawable.app_club_send_gift_bg);
                } else {
                    holder.setBackgroundResource(R.id.ll_gift, 0);
                }

                //进页面，默认显示第一个礼物
                if (holder.getLayoutPosition() == 0 && isFisrt) {
                    // Seeds the total from the first gift to match the default selection at
                    // position 0, e.g. price 2.5 with the initial count 1 shows formatPrice(2.5).
                    diamondPrice = item.getPrice();
                    mTvDiamondNum.setText(CommonUtil.formatPrice(diamondPrice * giftNum));
                    isFisrt = false;
                }

            }
        };
        mSendGiftSettingAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Tapping the gift that is already selected changes nothing.
            if (oldTagPosition == position) {
                return;
            }

            // Both the old and the new row are refreshed so convert redraws both backgrounds; the
            // first call must run before oldTagPosition is overwritten, while it still holds the
            // previous index.
            mSendGiftSettingAdapter.notifyItemChanged(oldTagPosition);
            oldTagPosition = position;
            mSendGiftSettingAdapter.notifyItemChanged(position);

            diamondPrice = mSendGiftSettingAdapter.getData().get(oldTagPosition).getPrice();
            mTvDiamondNum.setText(CommonUtil.formatPrice(diamondPrice * giftNum));
        });
        mRvRedGift.setAdapter(mSendGiftSettingAdapter);
        ((SimpleItemAnimator) Objects.requireNonNull(mRvRedGift.getItemAnimator())).setSupportsChangeAnimations(false);

    }

    @Override
    public void onThrottleClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_minus) {//礼物数目减1
            // The count is read back from the label; at count 1 the tap is ignored, otherwise from
            // 3 one tap gives 2 and a total of diamondPrice times 2.
            int giftNumOld = Integer.parseInt(mTvGiftNum.getText().toString().trim());
            if (giftNum == 1) {
                return;
            }
            giftNum = giftNumOld - 1;
            mTvGiftNum.setText(String.valueOf(giftNum));
            double price = diamondPrice * giftNum;
            mTvDiamondNum.setText(CommonUtil.formatPrice(price));

        } else if (id == R.id.ll_plus) {//礼物数目加1
            // There is no upper bound: from 1 one tap gives 2 and the total doubles.
            int giftNumOld = Integer.parseInt(mTvGiftNum.getText().toString().trim());
            giftNum = giftNumOld + 1;
            mTvGiftNum.setText(String.valueOf(giftNum));
            double price = diamondPrice * giftNum;
            mTvDiamondNum.setText(CommonUtil.formatPrice(price));

        } else if (id == R.id.btn_club_send_gift_confirm) {
            if (giftNum == 0) {
                Toasty.normal(this, "请选择数量").show();
                return;
            }

            // Guards against a list that is empty or not yet loaded, where position 0 would be out
            // of range.
            if (oldTagPosition >= mSendGiftSettingAdapter.getData().size()) {
                return;
            }
            GiftShopItemBean item = mSendGiftSettingAdapter.getItem(oldTagPosition);
            // With club id 0 the gift bean and the count, as a string, go back under
            // SendRedPacketActivity's keys, with CODE_CLUB_GIFT as the result code that screen
            // checks.
            if (0 == clubId) {//如果是红包，返回红包详情
                Intent intent = new Intent();
                intent.putExtra(SendRedPacketActivity.EXT_CLUB_GIFT, item);
                intent.putExtra(SendRedPacketActivity.EXT_CLUB_GIFT_NUM, String.valueOf(giftNum));
                setResult(SendRedPacketActivity.CODE_CLUB_GIFT, intent);
                finish();
            }

        }


    }
}
