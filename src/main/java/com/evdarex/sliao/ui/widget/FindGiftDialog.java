/*
 * Shows a bottom-anchored dialog where the user pages through gifts, eight per page, picks one and
 * passes it to a registered callback on confirm. On creation it inflates its views, then loads the
 * gift list from VoiceRepository unless mData is already set, and separately fetches the user's
 * coin balance. Both streams deliver on the main thread and are disposed at ON_DESTROY. The pager
 * adapter receives the saved page and item indexes and reports clicks back, updating gift, pos and
 * giftItem in this fragment. A row of dots, one per page, mirrors the current page.
 */
package com.evdarex.sliao.ui.widget;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.widget.ViewPager2;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.datacenter.repository.beans.GiftShopItemBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.find.adapter.ViewPager2Adapter;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.uikit.util.CommonUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.Objects;

public class FindGiftDialog extends DialogFragment{

    private ViewPager2 giftVP;
    private LinearLayout dotLL;
    private TextView userBalanceTV;
    private TextView rechargeTV;
    private Button confirmBTN;
    /**
     * Number of gifts per page; pageCount is derived from it.
     */
    private int pageSize = 8;
    private int pageCount;
    /**
     * Index of the dot that is currently highlighted, kept in step with the pager's scrolled
     * position.
     */
    private int curIndex = 0;
    //选中礼物的下标
    private int giftItem = 0;
    /**
     * Page index handed to the adapter together with giftItem, so a rebuilt pager can show the
     * earlier selection.
     */
    private int pos = 0;
    //礼物的数据集
    private List<GiftShopItemBean> mData;
    //用户选择的礼物
    private GiftShopItemBean gift;
    private View view;
    /**
     * Must be set through registerDialogCallBack before confirm is tapped, because the click
     * handler calls it without a null check.
     */
    private GiftDialogCallBack giftDialogCallBack;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.app_dialog_find_gift, container);
        giftVP = view.findViewById(R.id.vp_gift);
        dotLL = view.findViewById(R.id.ll_dot);
        userBalanceTV = view.findViewById(R.id.tv_user_balance);
        rechargeTV = view.findViewById(R.id.tv_recharge);
        confirmBTN = view.findViewById(R.id.btn_confirm);
        confirmBTN.setOnClickListener(l ->{
            // gift is the last clicked item or, by default, the first gift; it is still null if
            // the list never loaded.
            giftDialogCallBack.giftSelectListener(gift);
            dismiss();
        });
        rechargeTV.setOnClickListener(l ->{
            RouterUtil.getInstance().toMineRecharge(getActivity());
        });
        // When mData is null the gift list loads asynchronously, so iniGiftUI runs later, from
        // setGfitData.
        initData();
        getUserCoin();
        return view;
    }

    private void iniGiftUI(){
        //获取礼物的总页数
        pageCount = (int) Math.ceil((double) mData.size() /pageSize);
        // Defaults the selection to the first gift, so confirm passes a gift even without a tap;
        // an empty list makes get(0) throw.
        if(gift==null){
            gift = mData.get(0);
        }
        ViewPager2Adapter viewPager2Adapter = new ViewPager2Adapter(mData,pos,giftItem);
        viewPager2Adapter.addItemOnClickListener(new ViewPager2Adapter.ViewPagerCallback() {
            @Override
            public void onClickItemPosition(int position) {
                // position indexes the whole gift list, not a slot within one page.
                gift = mData.get(position);
            }

            @Override
            public void onGiftItemPosition(int pos,int gi) {
                FindGiftDialog.this.pos = pos;
                giftItem = gi;
            }
        });
        giftVP.setAdapter(viewPager2Adapter);
        // Keeps every page alive, so swiping back does not rebuild pages.
        giftVP.setOffscreenPageLimit(pageCount);
        // Adds one dot view per page.
        for (int i = 0; i < pageCount; i++) {
            dotLL.addView(View.inflate(getContext(), R.layout.app_include_find_dot, null));
        }
        dotLL.getChildAt(curIndex).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.app_find_dot_selected);
        giftVP.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled fires many times during a swipe; clearing the old dot before
                // marking the new one keeps exactly one dot selected.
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
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog's window exists by onStart; requireNonNull throws if the fragment has no
        // dialog.
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        window.setWindowAnimations(R.style.dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wlp = window.getAttributes();
        if(wlp != null){
            //底部显示，宽度铺满
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            // A dim amount of zero leaves the content behind the dialog undimmed.
            wlp.dimAmount = 0f;
            wlp.gravity = Gravity.BOTTOM;
            window.setAttributes(wlp);
        }
    }

    public void registerDialogCallBack(GiftDialogCallBack giftDialogCallBack){
        this.giftDialogCallBack = giftDialogCallBack;
    }

    public interface GiftDialogCallBack{
        void giftSelectListener(GiftShopItemBean gift);
    }

    private void initData(){
        // mData is non-null only if an earlier load on this instance stored it, and then the UI is
        // built at once.
        if(mData == null){
            VoiceRepository.getInstance().getGiftShopItems()
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(this::setGfitData,throwable -> {
                        // Load failures are shown as a toast instead of building the pager.
                        CommonUtil.toastThrowable(requireContext(), throwable);
                    });
        }else{
            iniGiftUI();
        }

    }

    private void setGfitData(List<GiftShopItemBean> mData){
        this.mData = mData;
        iniGiftUI();
    }

    private void getUserCoin(){
        SelfRepository.getInstance().getSelfCoinNum(1)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(coinNumBean -> {
                    // The balance is cast to int before it is shown as plain text.
                    int coinNum = (int)coinNumBean.getNum();
                    userBalanceTV.setText(String.valueOf(coinNum));
                }, throwable -> {
                    CommonUtil.toastThrowable(requireContext(), throwable);
                });
    }

}
