/*
 * Shows a bottom-anchored dialog for sending a gift to one user, picked either from the gift shop
 * (paid with coins) or from the user's own bag. When the view is created, one zipped request loads
 * the shop list, the coin balance and the bag items together, and then builds two paged grids with
 * dot indicators. The two tabs toggle which grid is visible and set `type`, which decides which
 * send request the send button makes. The selection fields (`giftId`, `giftPrice`, `bagGiftId`)
 * and the count `giftNum` are written by the grids and the count popup and read by the send
 * handler. The host context must implement `SendGiftDialogListener`, which is checked in
 * `onAttach`.
 */
package com.evdarex.sliao.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.base.user.account.beans.CoinNumBean;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.datacenter.repository.beans.BagItemBean;
import com.evdarex.datacenter.repository.beans.GiftShopItemBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.find.adapter.ViewPagerAdapter;
import com.evdarex.sliao.ui.mine.RechargeActivity;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SizeUtils;
import com.evdarex.uikit.util.ThrottleClickListener;

import es.dmoral.toasty.Toasty;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.TranslationConfig;

public class SendGiftDialog extends DialogFragment {

    /**
     * Bundle key under which `newInstance` stores the target user id; `onCreateView` reads it
     * back.
     */
    private static final String ARG_USER_ID = "arg_user_id";
    private ViewPager giftVP;
    private ViewPager backpackVP;
    private LinearLayout dotLL;
    private LinearLayout dotLLBackpack;
    /**
     * Number of shop pages, computed as ceil(items / pageSize) in `iniUI`.
     */
    private int pageCount;
    private int pageCountBackpack;
    private List<GiftShopItemBean> mData;
    private List<BagItemBean> mBagItemBeansData;
    /**
     * Items per grid page; with the 4-column grid this gives two rows. For example, 10 items give
     * ceil(10/8) = 2 pages, holding 8 and 2 items.
     */
    private int pageSize = 8;
    private List<View> mPagerList = new ArrayList<View>();
    private List<View> mPagerBackpackList = new ArrayList<View>();
    private LayoutInflater mInflater, mInflaterBackpack;
    /**
     * Page whose dot is currently highlighted; while it is 0, it also lets `convert` choose the
     * default shop selection.
     */
    private int curIndex = 0;
    private int curBackpackIndex = 0;

    /**
     * Flag counter; once it is incremented by the first bound shop cell, `convert` stops
     * overriding the selection.
     */
    private int item = 0;
    private int itemBackpack = 0;
    /**
     * Cells currently marked selected, kept so a click on another cell (even on another page) can
     * deselect them.
     */
    private View GiftRl, BackpackRl;

    private TextView userBalanceTV;
    private TextView rechargeTV;

    /**
     * Balance from the initial load; the send handler compares it against giftNum * giftPrice.
     */
    private long userCoin;
    private long userId;
    private long giftId;
    /**
     * Price of the selected shop gift; it is set by the default selection or by a click, and stays
     * 0 until one of them runs.
     */
    private double giftPrice;
    private long bagGiftId;
    /**
     * How many gifts to send; it starts at 1 and is changed only by the count popup callback.
     */
    private int giftNum = 1;
    private LinearLayout mLlSpecial;
    private TextView mTvChooseGift;
    private TextView mTvBackpack;
    private int type = 0;    //0表示礼物站，1表示背包
    private SendGiftNumPopup mGiftNumPopup;
    /**
     * Read by `chooseSpecialGiftNum` and passed to the count popup each time it is shown.
     */
    public boolean blur, align;
    public int alignGravity;
    public Drawable background;
    private LinearLayout mLlSendGift;
    private TextView mTvNum;

    /**
     * Assigned in `onAttach` from the host context; called when the coin balance does not cover a
     * shop gift.
     */
    private SendGiftDialogListener listener;

    public interface SendGiftDialogListener {
        void sendGiftDialogNotEnoughMoney();
    }

    /**
     * Instances come from newInstance, which puts the target user id into the arguments. The
     * constructor is public because the system re-creates a shown dialog through it.
     */
    public SendGiftDialog() {
    }

    /**
     * Stores the user id in the arguments rather than in a field, so the value survives when the
     * system re-creates the fragment.
     */
    public static SendGiftDialog newInstance(long userId) {
        SendGiftDialog dialog = new SendGiftDialog();
        Bundle args = new Bundle();
        args.putLong(ARG_USER_ID, userId);
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_dialog_send_gift, container);
        giftVP = view.findViewById(R.id.vp_gift);
        backpackVP = view.findViewById(R.id.vp_backpack);
        dotLL = view.findViewById(R.id.ll_dot);
        dotLLBackpack = view.findViewById(R.id.ll_dot_backpack);
        userBalanceTV = view.findViewById(R.id.tv_user_balance);
        rechargeTV = view.findViewById(R.id.tv_recharge);
        mLlSpecial = view.findViewById(R.id.ll_sepcial);
        mLlSendGift = view.findViewById(R.id.ll_send_gift);
        mTvChooseGift = view.findViewById(R.id.tv_choose_gitf);
        mTvBackpack = view.findViewById(R.id.tv_backpack);
        mTvNum = view.findViewById(R.id.tv_num);
        // `requireArguments` throws if no arguments were set, so the dialog must be created
        // through `newInstance`.
        userId = requireArguments().getLong(ARG_USER_ID);
        // Reset on every view creation so a re-created view starts at a count of 1, matching the
        // popup's default display.
        giftNum = 1;
        // Loads asynchronously; the grids and the balance stay empty until all three requests
        // succeed.
        getGiftInfo();
        // Shop tab: shows the shop pager and its dots and hides the bag ones. The bag dots use
        // INVISIBLE, so the dot row keeps its height.
        mTvChooseGift.setOnClickListener((ThrottleClickListener) view1 -> {
            mTvChooseGift.setTextColor(Color.parseColor("#01FFEC"));
            mTvBackpack.setTextColor(Color.parseColor("#CCCCCC"));
            giftVP.setVisibility(View.VISIBLE);
            backpackVP.setVisibility(View.GONE);
            dotLL.setVisibility(View.VISIBLE);
            dotLLBackpack.setVisibility(View.INVISIBLE);
            type = 0;
        });
        // Bag tab mirrors the shop tab; `type = 1` routes the send button to `sendBagGift`.
        mTvBackpack.setOnClickListener((ThrottleClickListener) view1 -> {
            mTvChooseGift.setTextColor(Color.parseColor("#CCCCCC"));
            mTvBackpack.setTextColor(Color.parseColor("#01FFEC"));
            backpackVP.setVisibility(View.VISIBLE);
            giftVP.setVisibility(View.GONE);
            dotLL.setVisibility(View.INVISIBLE);
            dotLLBackpack.setVisibility(View.VISIBLE);
            type = 1;
        });

        rechargeTV.setOnClickListener((ThrottleClickListener) view1 -> {
            //跳转充值界面
            Intent intent = new Intent(requireContext(), RechargeActivity.class);
            startActivity(intent);
        });
        // Opens the count popup anchored above this view; the chosen number ends up in `giftNum`.
        mLlSpecial.setOnClickListener((ThrottleClickListener) view1 -> {
            chooseSpecialGiftNum(mLlSpecial);
        });
        // Sends using the current `type`. Shop sends first check the balance: with giftNum 3 and
        // giftPrice 10.0 the cost is 30.0, so a balance of 25 calls the listener and makes no
        // request. Bag sends skip the check. On success the dialog shows a toast and dismisses; on
        // failure it only shows the error.
        mLlSendGift.setOnClickListener((ThrottleClickListener) view1 -> {
            if (type == 0) {
                if (userCoin < giftNum * giftPrice) {
                    listener.sendGiftDialogNotEnoughMoney();
                } else {
                    // AutoDispose ties the subscription to this fragment's lifecycle, so a result
                    // that arrives after the matching end event is dropped instead of touching a
                    // detached fragment.
                    VoiceRepository.getInstance().sendShopGift(userId, giftId, giftNum)
                            .observeOn(AndroidSchedulers.mainThread())
                            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                            .subscribe(o -> {
                                Toasty.normal(requireContext(), "赠送成功").show();
                                dismiss();
                            }, e -> CommonUtil.toastThrowable(requireContext(), e));
                }
            } else {
                VoiceRepository.getInstance().sendBagGift(userId, bagGiftId, giftNum)
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                        .subscribe(o -> {
                            Toasty.normal(requireContext(), "赠送成功").show();
                            dismiss();
                        }, e -> CommonUtil.toastThrowable(requireContext(), e));
            }
        });
        return view;
    }

    /**
     * Fails fast at attach time with a clearer message if the host does not implement the
     * listener, instead of failing later at the first low-balance send.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            listener = (SendGiftDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement SendGiftDialogListener");
        }
    }

    /**
     * Runs after `onStart`, so this size wins over the WRAP_CONTENT height set there. The final
     * window is as wide as the screen and 336dp tall.
     */
    @Override
    public void onResume() {
        super.onResume();
        Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).setLayout(requireActivity().getResources().getDisplayMetrics().widthPixels, SizeUtils.dp2px(336));
    }

    /**
     * Sets the slide animation style, a transparent window background, no dimming behind the
     * dialog, and bottom gravity.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        window.setWindowAnimations(R.style.dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wlp = window.getAttributes();
        if (wlp != null) {
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.dimAmount = 0.0f;
            wlp.gravity = Gravity.BOTTOM;
            window.setAttributes(wlp);
        }
    }

    /**
     * Refreshes only the balance text; the `userCoin` field used by the send check keeps the value
     * from `getGiftInfo`.
     */
    private void updateCoin() {
        SelfRepository.getInstance().getSelfCoinNum(1)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(x -> userBalanceTV.setText(String.valueOf(x.getNum())),
                        e -> CommonUtil.toastThrowable(requireContext(), e));
    }

    /**
     * `Single.zip` emits only when all three sources succeed. If any one fails, only the error
     * toast runs and neither grid is built. The subscription lives until ON_DESTROY, so it
     * outlives pauses while the dialog is loading.
     */
    private void getGiftInfo() {
        Single.zip(VoiceRepository.getInstance().getGiftShopItems(),
                SelfRepository.getInstance().getSelfCoinNum(1),
                SelfRepository.getInstance().getSelfVoiceBagItems(),
                (giftItems, coinNum, bagItems) -> new Object[]{giftItems, coinNum, bagItems})
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(objs -> {
                    // The unchecked casts depend on the array order matching the zip argument
                    // order: shop items, coin, then bag items.
                    mData = (List<GiftShopItemBean>) objs[0];
                    userCoin = ((CoinNumBean) objs[1]).getNum();
                    mBagItemBeansData = (List<BagItemBean>) objs[2];
                    // The shop grid is built before the bag grid; the balance text is filled only
                    // after both grids exist.
                    iniUI();
                    iniBackpackUI();
                    userBalanceTV.setText(String.valueOf(userCoin));
                }, e -> CommonUtil.toastThrowable(requireContext(), e));
    }

    /**
     * Builds the bag pager: it splits the bag items into pages of `pageSize`, gives each page its
     * own 4-column grid, and adds one dot per page. An empty bag returns early, so no pages or
     * dots are created.
     */
    private void iniBackpackUI() {
        if (mBagItemBeansData.size() == 0) {
            return;
        }
        // Clears earlier page views so a repeated call does not append duplicate pages.
        mPagerBackpackList.clear();
        //求出表格总页数
        pageCountBackpack = (int) Math.ceil(mBagItemBeansData.size() / (double) pageSize);
        mInflaterBackpack = LayoutInflater.from(getContext());
        for (int i = 0; i < pageCountBackpack; i++) {
            List<BagItemBean> mFindItems = new ArrayList<BagItemBean>();
            // Count for page i: the remainder size − 8i on the last page, otherwise a full 8. With
            // 10 items, page 0 takes 8 (10 ≤ 8 is false) and page 1 takes 2 (10 ≤ 16), reading
            // indices 8 and 9.
            for (int j = 0; j < ((mBagItemBeansData.size() <= pageSize * (i + 1)) ? (mBagItemBeansData.size() - (pageSize * i)) : pageSize); j++) {
                mFindItems.add(mBagItemBeansData.get(i * pageSize + j));
            }
            // Inflated without attaching; `ViewPagerAdapter` receives the page views and the pager
            // adds them itself.
            RecyclerView recyclerView = (RecyclerView) mInflaterBackpack.inflate(R.layout.app_item_find_recycle_view, backpackVP, false);
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));

            BaseQuickAdapter<BagItemBean, BaseViewHolder> bagItemBeanQuickAdapter = new BaseQuickAdapter<BagItemBean, BaseViewHolder>(R.layout.app_item_find_gift, mFindItems) {
                @Override
                protected void convert(@NonNull BaseViewHolder holder, BagItemBean bagItemBean) {
                    // Default selection: the first cell bound while page 0 is current gets
                    // selected and supplies `bagGiftId`. Incrementing `itemBackpack` makes this
                    // happen once, so later rebinds do not override a user's click.
                    if (curBackpackIndex == 0 && itemBackpack == 0) {
                        BackpackRl = holder.getView(R.id.rl_gift);
                        BackpackRl.setSelected(true);
                        bagGiftId = bagItemBean.getId();
                        itemBackpack++;
                    }
                    ImageView gift = holder.getView(R.id.iv_gift);
                    ImageUtil.getInstance().loadImage(getContext(), bagItemBean.getIcon(), gift, 0);
                    holder.setText(R.id.tv_gift_name, bagItemBean.getName());
                    TextView textView = holder.getView(R.id.tv_gift_price);
                    // Bag cells show a quantity ("x" + count) instead of a price, so any drawable
                    // on the price text is cleared.
                    textView.setCompoundDrawables(null, null, null, null);
                    holder.setText(R.id.tv_gift_price, "x" + CommonUtil.formatPrice(bagItemBean.getNum()));
                }
            };
            // Deselects the previous cell, which may sit on another page, then selects the clicked
            // one and records its id for `sendBagGift`.
            bagItemBeanQuickAdapter.setOnItemClickListener((adapter, view, position) -> {
                if (BackpackRl != null) {
                    BackpackRl.setSelected(false);
                }
                BackpackRl = view;
                BackpackRl.setSelected(true);
                bagGiftId = ((BagItemBean) adapter.getItem(position)).getId();
            });
            recyclerView.setAdapter(bagItemBeanQuickAdapter);
            mPagerBackpackList.add(recyclerView);
        }
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(mPagerBackpackList, getContext());
        backpackVP.setAdapter(viewPagerAdapter);
        if (pageCountBackpack > 0) {
            for (int i = 0; i < pageCountBackpack; i++) {
                dotLLBackpack.addView(View.inflate(getContext(), R.layout.app_include_find_dot, null));
            }
            // Highlights the dot for the current page once the dots exist; `getChildAt` is indexed
            // by page number.
            View view = dotLLBackpack.getChildAt(curBackpackIndex);
            View viewDot = view.findViewById(R.id.v_dot);
            viewDot.setBackgroundResource(R.drawable.app_find_dot_selected);
            backpackVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float v, int i1) {
                    dotLLBackpack.getChildAt(curBackpackIndex).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.app_find_dot_normal);
                    dotLLBackpack.getChildAt(position).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.app_find_dot_selected);
                    curBackpackIndex = position;
                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }
    }

    /**
     * Builds the shop pager in the same way as the bag pager, but cells show prices and a
     * selection also records `giftPrice`. An empty list returns before any pages or dots are made.
     */
    private void iniUI() {
        if (mData.size() == 0) {
            return;
        }
        mPagerList.clear();
        //求出表格总页数
        pageCount = (int) Math.ceil(mData.size() / (double) pageSize);
        mInflater = LayoutInflater.from(getContext());
        for (int i = 0; i < pageCount; i++) {
            List<GiftShopItemBean> mFindItems = new ArrayList<>();
            for (int j = 0; j < ((mData.size() <= pageSize * (i + 1)) ? (mData.size() - (pageSize * i)) : pageSize); j++) {
                mFindItems.add(mData.get(i * pageSize + j));
            }
            RecyclerView recyclerView = (RecyclerView) mInflater.inflate(R.layout.app_item_find_recycle_view, giftVP, false);
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));


            BaseQuickAdapter<GiftShopItemBean, BaseViewHolder> giftShopItemBeanQuickAdapter = new BaseQuickAdapter<GiftShopItemBean, BaseViewHolder>(R.layout.app_item_find_gift, mFindItems) {
                @Override
                protected void convert(@NonNull BaseViewHolder holder, GiftShopItemBean giftShopItemBean) {
                    // Selects the first cell bound on page 0 and copies its id and price. Without
                    // this, the balance check would compare against a price of 0 until the user
                    // tapped a gift.
                    if (curIndex == 0 && item == 0) {
                        GiftRl = holder.getView(R.id.rl_gift);
                        GiftRl.setSelected(true);

                        giftId = giftShopItemBean.getId();
                        giftPrice = giftShopItemBean.getPrice();
                        item++;
                    }
                    ImageView gift = holder.getView(R.id.iv_gift);
                    ImageUtil.getInstance().loadImage(getContext(), giftShopItemBean.getIcon(), gift, 0);
                    holder.setText(R.id.tv_gift_name, giftShopItemBean.getName());
                    // The price is formatted through `CommonUtil.formatPrice` and shown without a
                    // prefix, unlike the bag's "x" count.
                    holder.setText(R.id.tv_gift_price, "" + CommonUtil.formatPrice(giftShopItemBean.getPrice()));
                }
            };
            // Updates both `giftId` and `giftPrice`, because the send handler's balance check
            // needs the price of whichever gift is selected.
            giftShopItemBeanQuickAdapter.setOnItemClickListener((adapter, view, position) -> {
                if (GiftRl != null) {
                    GiftRl.setSelected(false);
                }
                GiftRl = view;
                GiftRl.setSelected(true);
                giftId = ((GiftShopItemBean) adapter.getItem(position)).getId();
                giftPrice = ((GiftShopItemBean) adapter.getItem(position)).getPrice();
            });
            recyclerView.setAdapter(giftShopItemBeanQuickAdapter);
            mPagerList.add(recyclerView);
        }
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(mPagerList, getContext());
        giftVP.setAdapter(viewPagerAdapter);
        // Adds one indicator dot per page, in page order, so dot index equals page index.
        for (int i = 0; i < pageCount; i++) {
            dotLL.addView(View.inflate(getContext(), R.layout.app_include_find_dot, null));
        }
        View view = dotLL.getChildAt(curIndex);
        View viewDot = view.findViewById(R.id.v_dot);
        viewDot.setBackgroundResource(R.drawable.app_find_dot_selected);
        giftVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {
                // Resets the previously highlighted dot, then highlights the one for `position`.
                dotLL.getChildAt(curIndex).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.app_find_dot_normal);
                dotLL.getChildAt(position).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.app_find_dot_selected);
                curIndex = position;
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


    }

    /**
     * @param target anchor view the popup is shown at
     */
    public void chooseSpecialGiftNum(View target) {
        // The popup is created once and reused; its animations, gravity and count callback are set
        // up only on first use.
        if (mGiftNumPopup == null) {
            mGiftNumPopup = new SendGiftNumPopup(target.getContext());
            mGiftNumPopup
                    .setShowAnimation(AnimationHelper.asAnimation()
                            .withTranslation(TranslationConfig.FROM_BOTTOM).toShow())
                    .setDismissAnimation(AnimationHelper.asAnimation()
                            .withTranslation(TranslationConfig.TO_BOTTOM).toDismiss());
            mGiftNumPopup.setPopupGravity(Gravity.TOP);
            // The callback updates both the send count and its label, so what is shown matches
            // what `sendShopGift` or `sendBagGift` will receive.
            mGiftNumPopup.registerPopCallBack(num -> {
                giftNum = num;
                mTvNum.setText(String.valueOf(num));
            });
        }
        // Offsets and the public align and blur fields are applied on every show, so changes to
        // those fields take effect the next time the popup opens.
        mGiftNumPopup.setOffsetY(SizeUtils.dp2px(-10));
        mGiftNumPopup.setOffsetX(SizeUtils.dp2px(-15));
        mGiftNumPopup.setAlignBackground(align).setAlignBackgroundGravity(alignGravity)
                .setBlurBackgroundEnable(blur).showPopupWindow(target);
    }


}
