package com.evdarex.sliao.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.datacenter.repository.beans.BagItemBean;
import com.evdarex.datacenter.repository.beans.GiftShopItemBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.room.model.beans.RoomGiftKnapsackListBean;
import com.evdarex.sliao.ui.widget.adapter.RoomLuckyViewPager2Adapter;
import com.evdarex.sliao.ui.widget.bean.SendGiftSeatBean;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SizeUtils;
import com.evdarex.uikit.util.ThrottleClickListener;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import es.dmoral.toasty.Toasty;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.TranslationConfig;

/**
 * Bottom dialog for sending shop or backpack gifts. Tab 2 lists the seated users to choose
 * receivers from (one, several or "all mic"); tabs 1 and 3 send to the one user giveTo. A shop
 * gift costing more than the balance (price × quantity × receivers) is not sent: the host
 * ({@link RoomGiftDialogListener}) is told instead; a sent gift is told to the host too.
 */
public class SendGiftDialog2 extends DialogFragment {

    /** Tab of the seat list, to choose receivers from. */
    public static final int TAB_SEATS = 2;

    private static final String TAB = "tab";
    private static final String SEATS = "seats";
    private static final String GIVE_TO = "giveTo";
    private static final String IN_ROOM = "inRoom";
    /** The adapter keeps the cell given by page and item selected, instead of the first. */
    private static final int KEEP_SELECTION = 2;
    private static final int SELECT_FIRST = 1;

    private long userBalanceCoin;
    /** Flat index of the selected gift in the shown list. */
    private int giftPosition = 0;
    private int pos = 0;
    private int giftItem = 0;

    /**
     * Mirrors whether every seat user is selected, and is kept in step by setIsAllWheatState.
     */
    private boolean isAllWheat = false;
    private LinearLayout dotLL;
    /**
     * Index of the page whose dot is currently highlighted.
     */
    private int curIndex = 0;

    private ViewPager2 giftVP;
    private TextView userBalanceTV;
    private TextView giftItemTV;
    private TextView knapsackItemTV;
    private TextView numTV;
    private LinearLayout specialLL;
    private TextView allWheatTV;

    private List<SendGiftSeatBean> seatUsers;
    private BaseQuickAdapter<SendGiftSeatBean, BaseViewHolder> mAdapter;
    private SendGiftNumPopup mGiftNumPopup;

    /**
     * User ids of the chosen receivers, in the order they were selected.
     */
    private final List<Long> sendUserIds = new ArrayList<>();
    private int giftNum = 1;
    private List<RoomGiftKnapsackListBean> giftData;
    private List<RoomGiftKnapsackListBean> knapsackData;

    /**
     * Which tab is shown, shop gifts when true and the backpack when false.
     */
    private boolean isGift = true;

    private RoomGiftDialogListener mListener;

    public SendGiftDialog2() {
    }

    /**
     * @param tab    {@link #TAB_SEATS} to choose among seats, else the one user giveTo
     * @param seats  the seated users, for tab 2
     * @param giveTo the receiver, for the other tabs
     * @param inRoom shown over a room, which stays visible behind it
     */
    public static SendGiftDialog2 newInstance(int tab, @Nullable ArrayList<SendGiftSeatBean> seats,
                                              @Nullable Long giveTo, boolean inRoom) {
        Bundle bundle = new Bundle();
        bundle.putInt(TAB, tab);
        bundle.putParcelableArrayList(SEATS, seats);
        if (giveTo != null) {
            bundle.putLong(GIVE_TO, giveTo);
        }
        bundle.putBoolean(IN_ROOM, inRoom);
        SendGiftDialog2 fragment = new SendGiftDialog2();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Outside a room.
     */
    public static SendGiftDialog2 newInstance(int tab, @Nullable ArrayList<SendGiftSeatBean> seats,
                                              @Nullable Long giveTo) {
        return newInstance(tab, seats, giveTo, false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_dialog_send_gift2, container, false);
        giftVP = view.findViewById(R.id.vp_gift);
        dotLL = view.findViewById(R.id.ll_dot);
        userBalanceTV = view.findViewById(R.id.tv_user_balance);
        TextView rechargeTV = view.findViewById(R.id.tv_recharge);
        giftItemTV = view.findViewById(R.id.tv_gift_item);
        knapsackItemTV = view.findViewById(R.id.tv_knapsack_item);
        RecyclerView seatUserRV = view.findViewById(R.id.rv_seat_user);
        specialLL = view.findViewById(R.id.ll_sepcial);
        numTV = view.findViewById(R.id.tv_num);
        LinearLayout sendGiftLL = view.findViewById(R.id.ll_send_gift);
        allWheatTV = view.findViewById(R.id.tv_all_wheat);

        Bundle args = requireArguments();
        boolean chooseSeats = args.getInt(TAB) == TAB_SEATS;
        ArrayList<SendGiftSeatBean> seats = args.getParcelableArrayList(SEATS);
        seatUsers = chooseSeats && seats != null ? seats : new ArrayList<>();

        rechargeTV.setOnClickListener((ThrottleClickListener) v -> RouterUtil.getInstance().toMineRecharge(getActivity()));

        giftItemTV.setOnClickListener(v -> showTab(true));
        knapsackItemTV.setOnClickListener(v -> showTab(false));

        sendGiftLL.setOnClickListener((ThrottleClickListener) v -> send());

        // A recreated view starts with no receivers and a quantity of 1, even though the fields
        // outlive the view.
        sendUserIds.clear();
        if (!chooseSeats && args.containsKey(GIVE_TO)) {
            sendUserIds.add(args.getLong(GIVE_TO));
        }
        giftNum = 1;

        specialLL.setOnClickListener(v -> chooseSpecialGiftNum(specialLL));

        view.findViewById(R.id.ll_seat_user).setVisibility(chooseSeats ? View.VISIBLE : View.GONE);
        seatUserRV.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        (mAdapter = new BaseQuickAdapter<SendGiftSeatBean, BaseViewHolder>(R.layout.app_item_send_gift_seat_user, seatUsers) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, SendGiftSeatBean item) {
                ImageUtil.getInstance().loadImage(getContext(), item.getUser().getPortrait(), (ImageView) helper.getView(R.id.iv_user_avatar), R.mipmap.app_tx_moren, SizeUtils.dp2px(35), SizeUtils.dp2px(35));
                if (item.getSeatNo() == 0) {
                    helper.setText(R.id.tv_seat, R.string.app_widget_gift_host);
                    helper.setBackgroundResource(R.id.tv_seat, R.drawable.app_widget_bg_seat_host);
                } else {
                    helper.setText(R.id.tv_seat, String.format(Locale.getDefault(), getString(R.string.app_widget_gift_seat), item.getSeatNo()));
                    helper.setBackgroundResource(R.id.tv_seat, R.drawable.app_widget_bg_seat);
                }
                helper.getView(R.id.iv_circle).setSelected(sendUserIds.contains(item.getUser().getUserId()));
            }
        }).addChildClickViewIds(R.id.iv_circle);
        mAdapter.setOnItemChildClickListener((adapter, view1, position) -> {
            // The circle's selected state decides whether this tap adds or removes the user.
            Long userId = seatUsers.get(position).getUser().getUserId();
            if (view1.isSelected()) {
                view1.setSelected(false);
                sendUserIds.remove(userId);
            } else {
                view1.setSelected(true);
                sendUserIds.add(userId);
            }
            setIsAllWheatState();
        });
        seatUserRV.setAdapter(mAdapter);
        setIsAllWheatState();

        // With nobody on a seat there is no one to select, so the all-mic button is disabled.
        allWheatTV.setEnabled(seatUsers.size() > 0);
        allWheatTV.setOnClickListener(v -> {
            // If all-mic was off, every seat user is selected. If it was on, the selection is
            // emptied. setList then redraws every selection circle.
            boolean wasAll = isAllWheat;
            sendUserIds.clear();
            if (!wasAll) {
                for (SendGiftSeatBean seat : seatUsers) {
                    sendUserIds.add(seat.getUser().getUserId());
                }
            }
            setIsAllWheatState();
            mAdapter.setList(seatUsers);
        });

        showTab(isGift);
        return view;
    }

    /**
     * The host (activity or parent fragment) that hears about a shortfall and a sent gift.
     */
    public interface RoomGiftDialogListener {
        void giftDialogNotEnoughMoney();

        void giftDialogSendSuccess(RoomGiftKnapsackListBean bean);
    }

    /**
     * The host must implement RoomGiftDialogListener, otherwise attaching fails with a
     * ClassCastException.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof RoomGiftDialogListener) {
            mListener = (RoomGiftDialogListener) getParentFragment();
        } else if (context instanceof RoomGiftDialogListener) {
            mListener = (RoomGiftDialogListener) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement RoomGiftDialogListener");
        }
    }

    /**
     * A full-width bottom panel with a transparent background; over a room the room stays
     * undimmed.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = requireDialog().getWindow();
        if (window == null) {
            return;
        }
        window.setWindowAnimations(R.style.dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.dimAmount = requireArguments().getBoolean(IN_ROOM) ? 0.0f : 0.5f;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    /**
     * The balance is loaded on every resume: the first showing, and e.g. the return from the
     * recharge screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        getUserCoin();
    }

    private void showTab(boolean gift) {
        isGift = gift;
        giftItemTV.setSelected(gift);
        knapsackItemTV.setSelected(!gift);
        // The dots are rebuilt with the first one lit, and the first gift is selected.
        curIndex = 0;
        giftPosition = 0;
        if (gift) {
            getGiftList();
        } else {
            getKnapsackList();
        }
    }

    private void send() {
        if (sendUserIds.isEmpty()) {
            Toasty.normal(requireContext(), getString(R.string.app_widget_gift_choose_user)).show();
            return;
        }
        List<RoomGiftKnapsackListBean> shown = isGift ? giftData : knapsackData;
        if (shown == null || shown.size() < giftPosition + 1) {
            Toasty.normal(requireContext(), getString(R.string.app_widget_gift_choose_gift)).show();
            return;
        }
        RoomGiftKnapsackListBean gift = shown.get(giftPosition);
        List<Long> to = new ArrayList<>(sendUserIds);
        Single<Long> sending;
        if (isGift) {
            // The cost is unit price × quantity × number of receivers: price 10, quantity 5 and
            // 3 receivers need 150 coins. A shortfall goes to the host instead of being sent.
            if (userBalanceCoin < gift.getPrice() * giftNum * to.size()) {
                mListener.giftDialogNotEnoughMoney();
                return;
            }
            sending = VoiceRepository.getInstance().sendShopGift(to, gift.getId(), giftNum);
        } else {
            sending = VoiceRepository.getInstance().sendBagGift(to, gift.getId(), giftNum);
        }
        boolean fromBag = !isGift;
        sending.observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(coins -> {
                    showBalance(coins);
                    Toasty.normal(requireContext(), getString(R.string.app_widget_gift_send_success)).show();
                    if (fromBag && !isGift) {
                        // the backpack's counts changed
                        getKnapsackList();
                    }
                    mListener.giftDialogSendSuccess(gift);
                }, e -> CommonUtil.toastThrowable(requireContext(), e));
    }

    /**
     * Marks "all mic" when every seat user is selected.
     */
    private void setIsAllWheatState() {
        isAllWheat = seatUsers.size() > 0 && sendUserIds.size() == seatUsers.size();
        allWheatTV.setSelected(isAllWheat);
    }

    private void iniGiftUI(List<RoomGiftKnapsackListBean> dataList) {
        // A rebuilt list of the same tab keeps its selection while it still exists.
        boolean keep = giftPosition > 0 && giftPosition < dataList.size();
        if (!keep) {
            giftPosition = 0;
            pos = 0;
            giftItem = 0;
        }
        RoomLuckyViewPager2Adapter adapter = new RoomLuckyViewPager2Adapter(dataList,
                keep ? KEEP_SELECTION : SELECT_FIRST, pos, giftItem, isGift ? 1 : 0);
        adapter.addItemOnClickListener(new RoomLuckyViewPager2Adapter.ViewPagerCallback() {
            @Override
            public void onClickItemPosition(int position) {
                giftPosition = position;
            }

            @Override
            public void onGiftItemPosition(int viewPosition, int itemPosition, int gift) {
                pos = viewPosition;
                giftItem = itemPosition;
            }
        });
        giftVP.setAdapter(adapter);

        dotLL.removeAllViews();
        // Each page holds 10 gifts, so 23 gifts give 3 dots. An empty list gives no dots.
        int needPage = (int) Math.ceil(dataList.size() / 10.0);
        for (int i = 0; i < needPage; i++) {
            dotLL.addView(View.inflate(getContext(), R.layout.app_include_find_dot, null));
        }
        if (needPage > 0) {
            curIndex = Math.min(curIndex, needPage - 1);
            dotLL.getChildAt(curIndex).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.app_find_dot_selected);
        }
    }

    private final ViewPager2.OnPageChangeCallback mPageCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            if (position >= dotLL.getChildCount()) {
                return;
            }
            dotLL.getChildAt(curIndex).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.app_find_dot_normal);
            dotLL.getChildAt(position).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.app_find_dot_selected);
            curIndex = position;
        }
    };

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        giftVP.registerOnPageChangeCallback(mPageCallback);
    }

    @Override
    public void onDestroyView() {
        giftVP.unregisterOnPageChangeCallback(mPageCallback);
        super.onDestroyView();
    }

    /**
     * Chooses the quantity from the popup above the quantity button.
     */
    public void chooseSpecialGiftNum(View v) {
        // The popup and its quantity callback are created once. The offsets are reapplied on every
        // show.
        if (mGiftNumPopup == null) {
            mGiftNumPopup = new SendGiftNumPopup(getContext());
            mGiftNumPopup
                    .setShowAnimation(AnimationHelper.asAnimation().withTranslation(TranslationConfig.FROM_BOTTOM).toShow())
                    .setDismissAnimation(AnimationHelper.asAnimation().withTranslation(TranslationConfig.TO_BOTTOM).toDismiss());
            mGiftNumPopup.setPopupGravity(Gravity.TOP);
            mGiftNumPopup.registerPopCallBack(num -> {
                // The chosen quantity is used by the next send and multiplies the shop cost.
                giftNum = num;
                numTV.setText(String.valueOf(num));
            });
        }
        mGiftNumPopup.setOffsetY(SizeUtils.dp2px(-10));
        mGiftNumPopup.setOffsetX(SizeUtils.dp2px(-15));
        mGiftNumPopup
                .setAlignBackground(false)
                .setAlignBackgroundGravity(Gravity.BOTTOM)
                .setBlurBackgroundEnable(false)
                .showPopupWindow(v);
    }

    /**
     * The shop list is fetched once and then reused.
     */
    private void getGiftList() {
        if (giftData == null) {
            VoiceRepository.getInstance().getGiftShopItems()
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(this::setGiftData, e -> CommonUtil.toastThrowable(requireContext(), e));
        } else {
            iniGiftUI(giftData);
        }
    }

    private void setGiftData(List<GiftShopItemBean> bean) {
        // Shop entries carry a price, while backpack entries carry a count instead.
        List<RoomGiftKnapsackListBean> beans = new ArrayList<>();
        for (GiftShopItemBean item : bean) {
            RoomGiftKnapsackListBean b = new RoomGiftKnapsackListBean();
            b.setId(item.getId());
            b.setIcon(item.getIcon());
            b.setName(item.getName());
            b.setEffect(item.getEffect());
            b.setPrice(item.getPrice());
            beans.add(b);
        }
        giftData = beans;
        if (isGift) {
            iniGiftUI(beans);
        }
    }

    /**
     * The backpack is fetched every time, as its counts change with each gift sent from it.
     */
    private void getKnapsackList() {
        SelfRepository.getInstance().getSelfVoiceBagItems()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::setKnapsackList, e -> CommonUtil.toastThrowable(requireContext(), e));
    }

    private void setKnapsackList(List<BagItemBean> bean) {
        List<RoomGiftKnapsackListBean> beans = new ArrayList<>();
        for (BagItemBean item : bean) {
            RoomGiftKnapsackListBean b = new RoomGiftKnapsackListBean();
            b.setId(item.getId());
            b.setIcon(item.getIcon());
            b.setName(item.getName());
            b.setEffect(item.getEffect());
            b.setNum(item.getNum());
            beans.add(b);
        }
        knapsackData = beans;
        if (!isGift) {
            iniGiftUI(beans);
        }
    }

    private void getUserCoin() {
        SelfRepository.getInstance().getSelfCoinNum(1)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> showBalance(bean.getNum()), e -> CommonUtil.toastThrowable(requireContext(), e));
    }

    @SuppressLint("SetTextI18n")
    private void showBalance(long coins) {
        userBalanceCoin = coins;
        userBalanceTV.setText(String.valueOf(coins));
    }
}
