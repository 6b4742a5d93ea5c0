/*
 * Screen for choosing a gift and a quantity to send to a club. It loads the gift list into a
 * four-column grid, keeps the selected position and a quantity, and shows the selected gift's
 * price times the quantity as the diamond total. The first gift starts out selected, and its price
 * is taken when that cell first binds. Tapping another gift moves the highlight and the price,
 * while the minus and plus buttons change the quantity. Confirm returns the chosen gift and
 * quantity as result code 1002 when the club id is 0.
 */
package com.evdarex.sliao.ui.club;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.datacenter.repository.beans.GiftShopItemBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.ThrottleClickListener;

import es.dmoral.toasty.Toasty;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Objects;

public class ClubSendGiftSettingActivity extends BaseActivity implements ThrottleClickListener {
    private static final String EXT_CLUB_ID = "clubId";
    public static Bundle createBundle(long clubId) {
        Bundle bundle = new Bundle();
        bundle.putLong(EXT_CLUB_ID,clubId);
        return bundle;
    }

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
     * Position of the highlighted gift. It starts at 0, so the first gift is selected by default.
     */
    private int oldTagPosition=0;
    /**
     * Quantity. The minus button never takes it below 1.
     */
    private int giftNum=1;
    /**
     * Unit price of the selected gift. It stays 0 until position 0 first binds or a gift is
     * tapped.
     */
    private double diamondPrice;
    /**
     * Makes sure the first gift's price is taken only on the first bind of position 0. Later
     * rebinds of that cell therefore do not overwrite a price chosen by tapping.
     */
    private boolean isFisrt=true;

    @Override
    protected void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        clubId= Objects.requireNonNull(getIntent().getExtras()).getLong(EXT_CLUB_ID);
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
        initRv();
        getGift();
    }
    /**
     * An empty list shows the empty layout and ends any refresh. Otherwise the list replaces the
     * adapter data, which triggers binding and seeds the price.
     */
    private void getGift() {
        VoiceRepository.getInstance().getGiftShopItems()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(giftShopItemBeans -> {
                    if (giftShopItemBeans.size()==0){
                        mSendGiftSettingAdapter.setEmptyView(R.layout.app_recyclerview_empty);
                        mSrlRefresh.finishRefresh(true);
                    }else{
                        mSendGiftSettingAdapter.setList(giftShopItemBeans);
                    }
                }, throwable -> {
                    CommonUtil.toastThrowable(this,throwable);
                });
    }
    private void initRv() {
        mSrlRefresh.setRefreshHeader(new ClassicsHeader(this));
        mSrlRefresh.setRefreshFooter(new ClassicsFooter(this));
        // Pull-to-refresh reloads nothing: the gesture just finishes after 1000 ms. Load-more is
        // switched off by marking that there is no more data.
        mSrlRefresh.setNoMoreData(true);
        mSrlRefresh.setOnRefreshListener(refreshLayout -> {
            mSrlRefresh.finishRefresh(1000);
        });
        GridLayoutManager mLayoutManager = new GridLayoutManager(this,4);
        mRvRedGift.setLayoutManager(mLayoutManager);
        (mSendGiftSettingAdapter =new BaseQuickAdapter<GiftShopItemBean, BaseViewHolder>(R.layout.app_item_choose_red_gift) {
            @Override
            protected void convert(BaseViewHolder holder, GiftShopItemBean giftShopItemBean) {
                try {
                    holder.getView(R.id.ll_gift).setTag(holder.getLayoutPosition());
                    ImageUtil.getInstance().loadImage(ClubSendGiftSettingActivity.this,giftShopItemBean.getIcon(),(ImageView) holder.getView(R.id.iv_gift),0);
                    holder.setText(R.id.tv_gift_name,giftShopItemBean.getName());
                    holder.setText(R.id.tv_gift_diamond_num, CommonUtil.formatPrice(giftShopItemBean.getPrice()));
                    // Only the selected position gets the highlight. Every other cell clears its
                    // background, because a recycled view may still carry it.
                    if (oldTagPosition==holder.getLayoutPosition()){
                        holder.setBackgroundResource(R.id.ll_gift,R.drawable.app_club_send_gift_bg);
                    }else{
                        holder.setBackgroundResource(R.id.ll_gift,0);
                    }
                    // If the first gift costs 30 and the quantity is 1, the total starts at 30.
                    if (holder.getLayoutPosition()==0&&isFisrt){
                        diamondPrice = giftShopItemBean.getPrice();
                        mTvDiamondNum.setText(CommonUtil.formatPrice(diamondPrice *giftNum));
                        isFisrt=false;
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }

            }
        }).addChildClickViewIds(R.id.ll_gift);
        mSendGiftSettingAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()){
                case R.id.ll_gift:
                    try {
                        // Rebinds the old cell to drop its highlight, then the new one to add it.
                        // The total then becomes the new price times the current quantity; a price
                        // of 50 with quantity 3 shows 150.
                        mSendGiftSettingAdapter.notifyItemChanged(oldTagPosition);
                        oldTagPosition=position;
                        mSendGiftSettingAdapter.notifyItemChanged(oldTagPosition);
                        diamondPrice=mSendGiftSettingAdapter.getData().get(oldTagPosition).getPrice();
                        mTvDiamondNum.setText(CommonUtil.formatPrice(diamondPrice*giftNum));
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    break;
            }
        });
        mRvRedGift.setAdapter(mSendGiftSettingAdapter);
        ((SimpleItemAnimator) Objects.requireNonNull(mRvRedGift.getItemAnimator()))
                .setSupportsChangeAnimations(false);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_minus:
                // The quantity is read back from the label. At 1 the minus press returns early, so
                // the value never drops below 1.
                int giftNumStr=Integer.parseInt(mTvGiftNum.getText().toString().trim());
                if (giftNum==1)return;
                giftNum=giftNumStr-1;
                mTvGiftNum.setText(String.valueOf(giftNum));
                mTvDiamondNum.setText(CommonUtil.formatPrice(diamondPrice*giftNum));
                break;
            case R.id.ll_plus:
                // Plus has no upper bound. Each press adds one and recomputes the total.
                giftNum=Integer.parseInt(mTvGiftNum.getText().toString().trim())+1;
                mTvGiftNum.setText(String.valueOf(giftNum));
                mTvDiamondNum.setText(CommonUtil.formatPrice(diamondPrice*giftNum));
                break;
            case R.id.btn_club_send_gift_confirm:
                if (giftNum==0){
                    Toasty.normal(this,"请选择数量").show();
                    return;
                }
                // Confirm does nothing until the gift list has loaded.
                if (mSendGiftSettingAdapter.getData().isEmpty()) return;
                GiftShopItemBean giftShopItemBean = mSendGiftSettingAdapter.getItem(oldTagPosition);
                // Only the no-club case sets a result and closes the screen. The quantity is
                // passed as a string.
                if (0L==clubId){
                    Intent intent=new Intent();
                    intent.putExtra("clubGift",giftShopItemBean);
                    intent.putExtra("clubGiftNum",String.valueOf(giftNum));
                    setResult(1002,intent);
                    finish();
                }
                break;
        }

    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_club_send_gift_setting;
    }

    /**
     * Left empty; clicks for this screen are handled in onClick above.
     */
    @Override
    public void onThrottleClick(View v) {

    }
}
