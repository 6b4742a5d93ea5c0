/*
 * A bottom-anchored dialog lets the user pick recipients from the room's seat users and send
 * either shop gifts, which are paid with coins, or items from their bag. The seat list arrives
 * through fragment arguments, and onCreateView wires the tab switching, recipient toggles,
 * quantity popup and send button. Lists load through repositories on the main thread, are disposed
 * at ON_DESTROY, and each load rebuilds the pager and dot indicator in iniGiftUI. Shared state
 * includes sendUserIds, the selection fields, and userBalanceCoin, which is refreshed on create,
 * on resume and after each shop send.
 */
package com.evdarex.sliao.ui.room.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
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
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.DetailBean;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.datacenter.repository.VoiceRoomRepository;
import com.evdarex.datacenter.repository.beans.BagItemBean;
import com.evdarex.datacenter.repository.beans.GiftShopItemBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.room.adapter.RoomViewPager2Adapter;
import com.evdarex.sliao.ui.room.model.beans.RoomGiftKnapsackListBean;
import com.evdarex.sliao.ui.widget.SendGiftNumPopup;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SizeUtils;

import org.jetbrains.annotations.NotNull;

import es.dmoral.toasty.Toasty;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.TranslationConfig;

public class RoomGiftDialog extends DialogFragment {

    /**
     * Bundle key under which newInstance stores the seat list and onCreateView reads it back.
     */
    private static final String SEATS = "seats";

    /**
     * Balance from the last getUserCoin response, checked before each shop send. It stays 0 until
     * the first response, so until then any shop send with a positive total cost goes to the
     * not-enough-money callback.
     */
    private long userBalanceCoin;
    //礼品坐标
    private int giftPosition = 0;
    /**
     * pos and giftItem are handed to each new pager adapter and written back from its
     * onGiftItemPosition callback, so a rebuilt adapter starts from the last reported values.
     */
    private int pos = 0;
    private int giftItem = 0;

    /**
     * True when the number of selected ids equals the number of seat users; only
     * setIsAllWheatState assigns it. The all-seats button reads it to decide between selecting
     * everyone and clearing.
     */
    private boolean isAllWheat = false;
    //底部点点
    private LinearLayout dotLL;
    /**
     * Index of the highlighted dot, reset to 0 on tab switches and in iniGiftUI so the scroll
     * callback un-highlights the correct dot.
     */
    private int curIndex = 0;
    /**
     * Reported by the pager adapter; the send handler branches on this, not on isGift, to choose a
     * shop send with a coin check or a bag send.
     */
    private boolean isGiftRecord = true;

    private ViewPager2 giftVP;
    /**
     * Held so iniGiftUI can unregister the previous callback before registering one for the new
     * dot row.
     */
    private ViewPager2.OnPageChangeCallback pageChangeCallback;
    //用户余额
    private TextView userBalanceTV;
    //充值
    private TextView rechargeTV;
    //礼物item
    private TextView giftItemTV;
    //背包item
    private TextView knapsackItemTV;

    private RecyclerView seatUserRV;
    //当前麦位的所有用户信息
    private List<DetailBean.SeatBean> seatUsers;

    /**
     * Renders the seat users with avatar, seat label and a selection circle whose clicks edit
     * sendUserIds.
     */
    private BaseQuickAdapter<DetailBean.SeatBean, BaseViewHolder> mAdapter;

    //专属礼物弹窗
    private SendGiftNumPopup mGiftNumPopup;
    //礼物数量
    private TextView numTV;
    //专属礼物
    private LinearLayout specialLL;
    //赠送礼物
    private LinearLayout sendGiftLL;
    //全麦
    private TextView allWheatTV;



    /**
     * Ids of the chosen recipients in click order. A send needs at least one, and
     * setIsAllWheatState compares its size with seatUsers.
     */
    private List<Long> sendUserIds = new ArrayList<>();
    /**
     * Quantity per recipient, reset to 1 in onCreateView and replaced by the value picked in the
     * quantity popup.
     */
    private int giftNum = 1;
    //礼物列表
    private List<RoomGiftKnapsackListBean> giftData;
    //背包列表
    private List<RoomGiftKnapsackListBean> knapsackData;

    /**
     * Which tab is shown; it picks the list loaded on creation and is passed to the pager adapter.
     */
    private boolean isGift = true;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; data
     * travels in the arguments bundle instead.
     */
    public RoomGiftDialog() {
    }

    /**
     * Puts the seats in the arguments bundle, where they survive fragment recreation.
     */
    public static RoomGiftDialog newInstance(ArrayList<DetailBean.SeatBean> seats) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(SEATS, seats);
        RoomGiftDialog fragment = new RoomGiftDialog();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.app_dialog_room_gift, container);
        //礼物列表
        giftVP = view.findViewById(R.id.vp_gift);
        //点
        dotLL = view.findViewById(R.id.ll_dot);
        userBalanceTV = view.findViewById(R.id.tv_user_balance);
        rechargeTV = view.findViewById(R.id.tv_recharge);
        giftItemTV = view.findViewById(R.id.tv_gift_item);
        knapsackItemTV = view.findViewById(R.id.tv_knapsack_item);
        seatUserRV = view.findViewById(R.id.rv_seat_user);
        specialLL = view.findViewById(R.id.ll_sepcial);
        numTV = view.findViewById(R.id.tv_num);
        sendGiftLL = view.findViewById(R.id.ll_send_gift);
        allWheatTV = view.findViewById(R.id.tv_all_wheat);

        // getArguments() returns null for an instance not built through newInstance, and this line
        // then throws.
        seatUsers = getArguments().getParcelableArrayList(SEATS);

        rechargeTV.setOnClickListener(v -> {
            //跳转充值
            RouterUtil.getInstance().toMineRecharge(getActivity());
        });

        // Gift tab: restyles both labels and resets the dot index; getGiftList reuses cached shop
        // data, so only the first switch fetches.
        giftItemTV.setOnClickListener(v -> {
            isGift = true;
            giftItemTV.setTextColor(Color.parseColor("#ff01ffec"));
            knapsackItemTV.setTextColor(Color.parseColor("#CCCCCC"));
            giftItemTV.setTextSize(17.0f);
            knapsackItemTV.setTextSize(14);
            curIndex = 0;
            getGiftList();
        });
        // Bag tab: unlike the shop list, the bag is fetched again on every switch.
        knapsackItemTV.setOnClickListener(v -> {
            isGift = false;
            giftItemTV.setTextColor(Color.parseColor("#CCCCCC"));
            knapsackItemTV.setTextColor(Color.parseColor("#ff01ffec"));
            giftItemTV.setTextSize(14);
            knapsackItemTV.setTextSize(17.0f);
            curIndex = 0;
            getKnapsackList();
        });

        // Checks run in order: recipients, then a selection in the list named by isGiftRecord,
        // then the balance for shop gifts. Example: price 10, giftNum 3, two recipients cost 60,
        // so a balance of 50 calls the listener instead of sending.
        sendGiftLL.setOnClickListener(v -> {
            if (sendUserIds.size() <= 0) {
                Toasty.normal(requireContext(), "请选择需要赠送的对象").show();
                return;
            }
            if (isGiftRecord) {
                if (giftData == null) {
                    Toasty.normal(requireContext(), "请选择一个礼物").show();
                    return;
                }
                if (userBalanceCoin < giftData.get(giftPosition).getPrice() * giftNum * sendUserIds.size()) {
                    mListener.roomGiftDialogNotEnoughMoney();
                    return;
                }
                sendUserGift(giftData.get(giftPosition).getId(), giftNum, sendUserIds);
            } else {
                // Catches a selection index past the end: with an empty bag and giftPosition 0,
                // size 0 is less than 1, so it toasts instead of calling get.
                if (knapsackData.size() < giftPosition + 1) {
                    Toasty.normal(requireContext(), "请选择一个礼物").show();
                    return;
                }
                sendUserBagGift(knapsackData.get(giftPosition).getId(), giftNum, sendUserIds);
            }
        
        });

        // Each new view starts with no recipients and a quantity of 1.
        if (sendUserIds != null) {
            sendUserIds.clear();
        }
        giftNum = 1;

        specialLL.setOnClickListener(v -> {
            chooseSpecialGiftNum(specialLL);
        });

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        seatUserRV.setLayoutManager(mLinearLayoutManager);
        (mAdapter = new BaseQuickAdapter<DetailBean.SeatBean, BaseViewHolder>(R.layout.app_item_room_seat_user, seatUsers) {
            @Override
            protected void convert(@NotNull BaseViewHolder helper, DetailBean.SeatBean item) {
                // Avatars load at 35dp square with a default image as the placeholder.
                ImageUtil.getInstance().loadImage(getContext(), item.getUser().getPortrait(), (ImageView) helper.getView(R.id.iv_user_avatar), R.mipmap.app_tx_moren, SizeUtils.dp2px(35), SizeUtils.dp2px(35));
                // Seat 0 is labelled as host with a highlighted background; other seats format
                // their number into the seat string.
                if (item.getSeatNo() == 0) {
                    helper.setText(R.id.tv_seat, R.string.app_room_dialog_gift_host);
                    helper.setBackgroundResource(R.id.tv_seat, R.drawable.app_solid_ff07ffec_corners_6dp);
                } else {
                    helper.setText(R.id.tv_seat, String.format(Locale.getDefault(), getString(R.string.app_room_dialog_gift_wheat), item.getSeatNo()));
                    helper.setBackgroundResource(R.id.tv_seat, R.drawable.app_solid_ff343434_corners_6dp);
                    helper.setTextColor(R.id.tv_seat, Color.parseColor("#ffffff"));
                }

                // Selection is recomputed from isAllWheat or from membership in sendUserIds on
                // every bind, so recycled rows don't keep a stale circle state.
                if (isAllWheat) {
                    helper.getView(R.id.iv_circle).setSelected(true);
                } else {
                    helper.getView(R.id.iv_circle).setSelected(false);
                    for (int i = 0; i < sendUserIds.size(); i++) {
                        if (item.getUser().getUserId() == sendUserIds.get(i)) {
                            helper.getView(R.id.iv_circle).setSelected(true);
                        }
                    }
                }

            }
        }).addChildClickViewIds(R.id.iv_circle);
        // The clicked circle's state is flipped directly without rebinding; deselecting removes
        // the first matching id and selecting appends the user's id. The all-seats styling is then
        // recomputed.
        mAdapter.setOnItemChildClickListener((adapter, view1, position) -> {
            if (view1.isSelected()) {
                view1.setSelected(false);
                for (int i = 0; i < sendUserIds.size(); i++) {
                    if (Objects.requireNonNull(seatUsers.get(position).getUser()).getUserId() == sendUserIds.get(i)) {
                        sendUserIds.remove(i);
                        break;
                    }
                }

            } else {
                view1.setSelected(true);
                sendUserIds.add(Objects.requireNonNull(seatUsers.get(position).getUser()).getUserId());
            }
            setIsAllWheatState();
        });

        seatUserRV.setAdapter(mAdapter);

        // The selection was just cleared, so this recomputation leaves the flag true only when
        // seatUsers is also empty (0 equals 0).
        if (isAllWheat) {
            setIsAllWheatState();
        }

        // With no one on a seat, the all-seats button is disabled.
        if (seatUsers.size() == 0) {
            allWheatTV.setEnabled(false);
        } else {
            allWheatTV.setEnabled(true);
        }

        // Clears the selection, then refills it with every seat user's id only if not everyone was
        // selected, so repeated taps alternate between all and none. setList then rebinds the rows
        // so every circle follows the new flag.
        allWheatTV.setOnClickListener(v -> {
            sendUserIds.clear();
            if (!isAllWheat) {
                for (int i = 0; i < seatUsers.size(); i++) {
                    sendUserIds.add(Objects.requireNonNull(seatUsers.get(i).getUser()).getUserId());
                }
            }
            setIsAllWheatState();
            mAdapter.setList(seatUsers);
        });

        // isGift defaults to true, so the shop list is shown first.
        if (isGift) {
            //进页面默认显示礼物页面
            getGiftList();
            giftItemTV.setTextColor(Color.parseColor("#ff01ffec"));
            knapsackItemTV.setTextColor(Color.parseColor("#CCCCCC"));

        } else {
            getKnapsackList();
            giftItemTV.setTextColor(Color.parseColor("#CCCCCC"));
            knapsackItemTV.setTextColor(Color.parseColor("#ff01ffec"));
        }
        // Balance is also refreshed in onResume, which covers returning from the recharge screen.
        getUserCoin();
        return view;
    }

    /**
     * The host activity implements this to react when a shop send would cost more than the
     * balance.
     */
    public interface RoomGiftDialogListener {
        void roomGiftDialogNotEnoughMoney();
    }

    private RoomGiftDialogListener mListener;

    /**
     * The listener comes from the host context; a host without the interface fails here with a
     * descriptive ClassCastException, not at send time.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            mListener = (RoomGiftDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement RoomGiftDialogListener");
        }
    }

    /**
     * Window settings are applied in onStart, once the dialog window exists: transparent
     * background, full width, wrap-content height, no dimming, bottom gravity.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        window.setWindowAnimations(R.style.dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        //参数设置
        WindowManager.LayoutParams lp = window.getAttributes();
        if (lp != null) {
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.dimAmount = 0.0f;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }

    }

    /**
     * Re-reads the balance whenever the dialog returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        getUserCoin();
    }

    /**
     * 全麦状态改变
     */
    private void setIsAllWheatState() {
        // Compares only the counts: three seats and three ids give the filled background and true,
        // two of three give the outline and false.
        if (seatUsers.size() == sendUserIds.size()) {
            allWheatTV.setBackgroundResource(R.drawable.app_solid_ff07ffec_corners_17dp);
            isAllWheat = true;
        } else {
            allWheatTV.setBackgroundResource(R.drawable.app_stroke_8007ffec_corners_17dp);
            isAllWheat = false;
        }
    }

    /**
     * Checks each selected id against the current seat users and removes it when no user matches;
     * with no seat users left, the whole selection is cleared.
     */
    private void clearSeatUserId() {
        if (sendUserIds.size() > 0) {
            if (seatUsers.size() > 0) {
                for (int i = 0; i < sendUserIds.size(); i++) {
                    boolean isOK = false;
                    for (int j = 0; j < seatUsers.size(); j++) {
                        if (sendUserIds.get(i) == seatUsers.get(j).getUser().getUserId()) {
                            isOK = true;
                        }
                    }
                    if (!isOK) {
                        sendUserIds.remove(i);
                    }
                }
            } else {
                sendUserIds.clear();
            }
        }
    }

    /**
     * Builds a fresh adapter seeded with the stored pos, giftItem and isGiftRecord. Its callbacks
     * write the reported values back into those fields, and item clicks set giftPosition.
     */
    private void iniGiftUI(List<RoomGiftKnapsackListBean> dataList) {

        RoomViewPager2Adapter adapter = new RoomViewPager2Adapter(dataList, isGift, pos, giftItem, isGiftRecord);

        adapter.addItemOnClickListener(new RoomViewPager2Adapter.ViewPagerCallback() {
            @Override
            public void onGiftItemPosition(int pos, int giftItem, boolean isGiftRecord) {
                RoomGiftDialog.this.pos = pos;
                RoomGiftDialog.this.giftItem = giftItem;
                RoomGiftDialog.this.isGiftRecord = isGiftRecord;

            }

            @Override
            public void onClickItemPosition(int position) {
                giftPosition = position;

            }
        });
        giftVP.setAdapter(adapter);

        //点
        dotLL.removeAllViews();
        // Reset because the dot row is rebuilt from scratch and the old index may exceed the new
        // page count.
        curIndex = 0;
        if (pageChangeCallback != null) {
            giftVP.unregisterOnPageChangeCallback(pageChangeCallback);
            pageChangeCallback = null;
        }
        // Eight items per page and one dot per page: 17 items give ceil(17/8) = 3 dots. An empty
        // list gives 0, so no dots are added and no callback is registered.
        int needPage = (int) Math.ceil(dataList.size() * 1.0 / 8);
        if (needPage > 0) {
            for (int i = 0; i < needPage; i++) {
                dotLL.addView(View.inflate(getContext(), R.layout.app_include_find_dot, null));
            }
            // The first page starts selected, so its dot is highlighted before any scroll.
            dotLL.getChildAt(0).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.app_find_dot_selected);
            //监听滚动改变索引
            pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Fires repeatedly while scrolling with the leftmost visible page index,
                    // moving the highlight from curIndex to that page.
                    dotLL.getChildAt(curIndex).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.app_find_dot_normal);
                    dotLL.getChildAt(position).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.app_find_dot_selected);
                    curIndex = position;
                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            };
            giftVP.registerOnPageChangeCallback(pageChangeCallback);
        }
    }

    //选择专属礼物数量
    public void chooseSpecialGiftNum(View v) {
        // The popup is built once, and its callback stores the picked number in giftNum and shows
        // it; offsets and background options are reapplied on every show.
        if (mGiftNumPopup == null) {
            mGiftNumPopup = new SendGiftNumPopup(getContext());

            mGiftNumPopup
                    .setShowAnimation(AnimationHelper.asAnimation().withTranslation(TranslationConfig.FROM_BOTTOM).toShow())
                            //可以为Dismiss事件设置动画
                    .setDismissAnimation(AnimationHelper.asAnimation().withTranslation(TranslationConfig.TO_BOTTOM).toDismiss());

            mGiftNumPopup.setPopupGravity(Gravity.TOP);
            mGiftNumPopup.registerPopCallBack(num -> {
                giftNum = num;
                numTV.setText(String.valueOf(num));
            });
        }

        mGiftNumPopup.setOffsetY(SizeUtils.dp2px(-10));
        mGiftNumPopup.setOffsetX(SizeUtils.dp2px(-15));
        // 不显示背景
        mGiftNumPopup
                .setAlignBackground(false)
                .setAlignBackgroundGravity(Gravity.BOTTOM)
                .setBlurBackgroundEnable(false)
                .showPopupWindow(v);
    }

    /**
     * 获取商店列表
     */
    private void getGiftList() {
        // Shop items are cached in giftData after the first successful load, and later calls
        // rebuild the pager from the cache.
        if (giftData == null) {
            VoiceRepository.getInstance().getGiftShopItems()
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(this::setGiftData, e -> CommonUtil.toastThrowable(requireContext(), e));
        } else {
            iniGiftUI(giftData);
        }
    }

    //设置礼物列表
    private void setGiftData(List<GiftShopItemBean> bean) {
        // Shop items are mapped into the shared list bean together with their price, which the
        // send handler uses for the coin check.
        List<RoomGiftKnapsackListBean> beans = new ArrayList<>();
        for (int i = 0; i < bean.size(); i++) {
            RoomGiftKnapsackListBean b = new RoomGiftKnapsackListBean();
            b.setId(bean.get(i).getId());
            b.setIcon(bean.get(i).getIcon());
            b.setName(bean.get(i).getName());
            b.setEffect(bean.get(i).getEffect());
            b.setPrice(bean.get(i).getPrice());
            beans.add(b);
        }
        giftData = beans;

        iniGiftUI(beans);
    }


    /**
     * 获取用户背包
     */
    private void getKnapsackList() {
        // No cache here: every call fetches the bag, and the result rebuilds the pager.
        SelfRepository.getInstance().getSelfVoiceBagItems()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::setKnapsackList, e -> CommonUtil.toastThrowable(requireContext(), e));
    }

    //设置背包列表
    private void setKnapsackList(List<BagItemBean> bean) {
        // Bag items carry their owned count instead of a price.
        List<RoomGiftKnapsackListBean> beans = new ArrayList<>();
        for (int i = 0; i < bean.size(); i++) {
            RoomGiftKnapsackListBean b = new RoomGiftKnapsackListBean();
            b.setId(bean.get(i).getId());
            b.setIcon(bean.get(i).getIcon());
            b.setName(bean.get(i).getName());
            b.setEffect(bean.get(i).getEffect());
            b.setNum(bean.get(i).getNum());
            beans.add(b);
        }
        knapsackData = beans;
        iniGiftUI(beans);
    }

    /**
     * 获取用户金币
     */
    @SuppressLint("SetTextI18n")
    private void getUserCoin() {
        // Shows the returned coin count and stores it for the pre-send balance check; failures are
        // shown as a toast.
        SelfRepository.getInstance().getSelfCoinNum(1)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, androidx.lifecycle.Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> {
                    userBalanceTV.setText(bean.getNum()+"");
                    userBalanceCoin = bean.getNum();
                }, e -> CommonUtil.toastThrowable(requireContext(), e));

    }

    /**
     * 赠送礼物
     *
     * @param specialId   赠送礼物id
     * @param numForSpeId 赠送礼物数量
     * @param ids         赠送用户id
     */
    private void sendUserGift(long specialId, int numForSpeId, List<Long> ids) {
        // After a successful shop send, the balance is fetched again so userBalanceCoin reflects
        // the spend.
        VoiceRoomRepository.getInstance().roomGiftShop(specialId, numForSpeId, ids)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> getUserCoin(), e -> CommonUtil.toastThrowable(requireContext(), e));
    }

    /**
     * 赠送背包礼物
     *
     * @param giftId   赠送礼物id
     * @param num 赠送礼物数量
     * @param ids         赠送用户id
     */
    private void sendUserBagGift(long giftId, int num, List<Long> ids) {
        // After a successful bag send, the bag is reloaded, which rebuilds the pager with the
        // updated counts.
        VoiceRoomRepository.getInstance().roomGiftBag(giftId, num, ids)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> {
                    //查询背包
                    getKnapsackList();
                }, e -> CommonUtil.toastThrowable(requireContext(), e));
    }
}
