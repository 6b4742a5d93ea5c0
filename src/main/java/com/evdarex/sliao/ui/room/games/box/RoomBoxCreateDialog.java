/*
 * Shows a bottom-anchored dialog where the user picks a gift from a horizontal list and then
 * creates a box with it. The gift list and the user's coin balance are fetched from repositories
 * when the dialog is built, and the balance is fetched again on each resume. Tapping a gift
 * records it, highlights its row, enables the create button and flies a copy of its icon upward.
 * The create button checks the recorded gift against the balance before calling the create
 * request. The host activity must implement the listener interface, which receives the notice,
 * not-enough-money and success callbacks.
 */
package com.evdarex.sliao.ui.room.games.box;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.VoiceRoomRepository;
import com.evdarex.datacenter.repository.beans.VoiceRoomBoxGiftListBean;
import com.evdarex.sliao.R;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SizeUtils;
import com.evdarex.uikit.util.ThrottleClickListener;

import es.dmoral.toasty.Toasty;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.Objects;

/**
 * @Description 创建宝箱
 */
public class RoomBoxCreateDialog extends DialogFragment {
    /**
     * Screen width in pixels, read in onCreateDialog, used as the horizontal reference for the
     * animation pivot and the icon's resting position.
     */
    private int widthPixels;
    /**
     * Overlay icon inside a RelativeLayout, moved on top of the tapped item and then animated; its
     * layout params must be RelativeLayout params or the cast in scaleAnimation fails.
     */
    private ImageView giftIconIV;
    private RecyclerView selectGiftRV;
    private BaseQuickAdapter<VoiceRoomBoxGiftListBean.GiftBean, BaseViewHolder> giftAdapter;
    private Button encapsulationBTN;
    private ImageView boxExplainIV;
    /**
     * Last highlighted item view, kept so the next tap can clear its selected state.
     */
    private View giftView;
    /**
     * Currently chosen gift; null until an item is tapped, and reset whenever the dialog view is
     * rebuilt.
     */
    private VoiceRoomBoxGiftListBean.GiftBean giftBean;
    /**
     * Coin balance; stays 0 until getUserCoin returns, so any priced gift fails the balance check
     * before then.
     */
    private long userCoin;
    /**
     * Host activity cast in onAttach; every click path calls it without a null check.
     */
    private RoomBoxCreateDialogListener mListener;

    public static RoomBoxCreateDialog newInstance() {
        return new RoomBoxCreateDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The dialog made by super is discarded; the AlertDialog built at the end is the one
        // returned.
        super.onCreateDialog(savedInstanceState);
        DisplayMetrics outMetrics = requireContext().getResources().getDisplayMetrics();
        widthPixels = outMetrics.widthPixels;
        View view = View.inflate(getContext(), R.layout.app_dialog_room_games_treasure_box_created, null);
        giftIconIV = view.findViewById(R.id.iv_gift_icon);
        selectGiftRV = view.findViewById(R.id.rv_select_gift);
        encapsulationBTN = view.findViewById(R.id.btn_encapsulation);
        boxExplainIV = view.findViewById(R.id.iv_box_explain);
        giftBean = null;

        boxExplainIV.setOnClickListener((ThrottleClickListener) v -> mListener.roomBoxCreateDialogNotice());

        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false);
        selectGiftRV.setLayoutManager(layoutManager);
        // Each row binds icon, name and price, with the price cast to int for display, so 12.9
        // shows as 12.
        giftAdapter = new BaseQuickAdapter<VoiceRoomBoxGiftListBean.GiftBean, BaseViewHolder>(R.layout.app_item_room_games_box_gift) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, VoiceRoomBoxGiftListBean.GiftBean item) {
                ImageUtil.getInstance().loadImage(RoomBoxCreateDialog.this.requireContext(), item.getGift().getIcon(), holder.getView(R.id.iv_gift_icon), 0);
                holder.setText(R.id.tv_gift_name, item.getGift().getName());
                holder.setText(R.id.tv_gift_price, String.valueOf((int) item.getPrice()));
            }
        };
        // On the first tap giftView is null, so it is set to the tapped view, deselected, then
        // selected again, which leaves exactly one highlighted row.
        giftAdapter.setOnItemClickListener((adapter, view1, position) -> {
            giftBean = (VoiceRoomBoxGiftListBean.GiftBean) adapter.getItem(position);
            if (giftView == null) {
                giftView = view1;
            }
            giftView.setSelected(false);
            view1.setSelected(true);
            giftView = view1;
            scaleAnimation(view1.findViewById(R.id.iv_gift_icon));
        });
        selectGiftRV.setAdapter(giftAdapter);

        // The button starts half transparent and disabled, and only scaleAnimation enables it, so
        // in practice a gift is always chosen before the null check below can run.
        encapsulationBTN.getBackground().setAlpha(127);
        encapsulationBTN.setEnabled(false);
        encapsulationBTN.setOnClickListener(v -> {
            if (giftBean == null) {
                Toasty.normal(requireContext(), R.string.app_room_dialog_game_box_select_gift).show();
                return;
            }
            // The cost is ten times the gift price compared against the balance; a price of 50
            // needs 500 coins, so a balance of 499 triggers the not-enough-money callback instead
            // of the request.
            if (10.00 * giftBean.getPrice() > userCoin) {
                mListener.roomBoxCreateDialogNotEnoughMoney();
                return;
            }
            createBox(giftBean.getGift().getGiftId());
        });

        // Both requests are asynchronous; the list fills the adapter whenever it arrives.
        getBoxGiftList();
        getUserCoin();
        return new AlertDialog.Builder(requireActivity())
                .setView(view)
                .create();
    }

    /**
     * Fails attachment with a descriptive ClassCastException if the hosting context does not
     * implement the listener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (RoomBoxCreateDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement RoomBoxCreateDialogListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window styling happens here because the dialog window exists only after onCreateDialog:
        // transparent background, full width, bottom gravity and no dimming.
        Window dialogWindow = Objects.requireNonNull(getDialog()).getWindow();
        dialogWindow.setWindowAnimations(R.style.app_dialog_animation);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        if (params != null) {
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.dimAmount = 0.0f;
            params.gravity = Gravity.BOTTOM;
            dialogWindow.setAttributes(params);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading the balance on resume keeps the create check current after the dialog returns
        // to the foreground.
        getUserCoin();
    }

    private void getUserCoin() {
        // Results are delivered on the main thread and dropped once the fragment reaches
        // ON_DESTROY; errors are shown as a toast.
        SelfRepository.getInstance()
                .getSelfCoinNum(1)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(result -> {
                    userCoin = result.getNum();
                }, throwable -> CommonUtil.toastThrowable(requireContext(), throwable));
    }

    private void getBoxGiftList() {
        VoiceRoomRepository.getInstance()
                .boxGiftList()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(result -> {
                    List<VoiceRoomBoxGiftListBean.GiftBean> gifts = result.getGifts();
                    // Replacing the list does not clear giftBean, so an earlier selection stays
                    // recorded.
                    giftAdapter.setList(gifts);
                }, throwable -> CommonUtil.toastThrowable(requireContext(), throwable));
    }

    private void createBox(Long giftId) {
        VoiceRoomRepository.getInstance()
                .boxCreate(giftId)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(result -> {
                    // Success shows a toast, dismisses the dialog, then notifies the host in that
                    // order.
                    Toasty.normal(requireContext(), R.string.app_room_dialog_game_box_create_successful).show();
                    dismiss();
                    mListener.roomBoxCreateDialogSuccess();
                }, throwable -> CommonUtil.toastThrowable(requireContext(), throwable));
    }

    /**
     * 缩放动画
     *
     * @param view 被选中的礼物图标
     */
    private void scaleAnimation(View view) {
        // Raises the button to alpha 225 of 255 and enables it on every selection.
        encapsulationBTN.getBackground().setAlpha(225);
        encapsulationBTN.setEnabled(true);
        // The tapped icon's window coordinates become the overlay's top-left margins, so the
        // overlay starts exactly over the tapped item.
        int[] location = new int[2];
        view.getLocationInWindow(location);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) giftIconIV.getLayoutParams();
        layoutParams.setMargins(location[0], location[1], 0, 0);
        giftIconIV.setLayoutParams(layoutParams);
        ImageUtil.getInstance().loadImage(requireContext(), giftBean.getGift().getIcon(), giftIconIV, 0);

        AnimationSet animationSet = new AnimationSet(true);
        // Shrinks from full size to a tenth around a pivot measured from the overlay's own left
        // edge: with width 1080 and the icon at x=300, pivot x is 240, which is screen x 540, the
        // centre, and pivot y lies 80dp above the icon.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.1f, 1, 0.1f, widthPixels / 2 - location[0], -SizeUtils.dp2px(80));
        scaleAnimation.setDuration(1000);
        animationSet.addAnimation(scaleAnimation);
        giftIconIV.startAnimation(animationSet);
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Without fillAfter the icon snaps back to full size, so it is parked horizontally
                // centred (half width minus 25dp) and 7dp from the top once the animation ends.
                layoutParams.setMargins(widthPixels / 2 - SizeUtils.dp2px(25), SizeUtils.dp2px(7), 0, 0);
                giftIconIV.setLayoutParams(layoutParams);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Implemented by the host activity; each method is invoked from one place in this dialog.
     */
    public interface RoomBoxCreateDialogListener {
        void roomBoxCreateDialogNotice();

        void roomBoxCreateDialogNotEnoughMoney();

        void roomBoxCreateDialogSuccess();
    }
}
