/*
 * Shows a daily sign-in dialog whose grid lists the reward for each day and lets the user claim
 * the current day once. onCreateDialog builds the grid and its adapter and starts getSignInfo,
 * which fills the list and sets signCount, the index of the day that can be claimed now. Tapping
 * that day's cell or the button runs signIn; on success it sets isSign, locks the button and
 * updates that cell and the counter text. onAttach requires the host to implement
 * UserSignInDialogListener, and onStart reports closing through it on back or cancel.
 */
package com.evdarex.sliao.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.beans.SignInfoBean;
import com.evdarex.sliao.R;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SizeUtils;
import com.evdarex.uikit.util.SpanUtils;
import com.evdarex.uikit.util.ThrottleClickListener;

import es.dmoral.toasty.Toasty;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Objects;

public class UserSignInDialog extends DialogFragment {

    private TextView signDayTV;
    private RecyclerView signDayRV;
    private Button signBTN;
    /**
     * Set to true only after a successful signIn; convert reads it to drop the gift highlight and
     * to paint every day's label background as signed.
     */
    private boolean isSign = false;
    /**
     * Number of days already signed, as reported by getSignInfo, used as the index of today's
     * claimable cell; it stays 0 until that response arrives.
     */
    private int signCount;
    private BaseQuickAdapter<SignInfoBean.InfoBean, BaseViewHolder> mAdapter;
    private UserSignInDialogListener mListener;

    /**
     * Implemented by the hosting context, which onAttach enforces, and told when the dialog is
     * closed by back key or cancel.
     */
    public interface UserSignInDialogListener {
        void userSignInDialogClose();
    }

    public static UserSignInDialog newInstance() {
        return new UserSignInDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The views are found and wired here rather than in onCreateView because the dialog is an
        // AlertDialog built around this inflated layout.
        View view = View.inflate(getContext(), R.layout.app_dialog_user_sign_in, null);

        signDayTV = view.findViewById(R.id.tv_sign_day);
        signDayRV = view.findViewById(R.id.rv_sign_day);
        signBTN = view.findViewById(R.id.btn_sign);
        (mAdapter = new BaseQuickAdapter<SignInfoBean.InfoBean, BaseViewHolder>(R.layout.app_item_user_sign_in) {
            @Override
            protected void convert(@NonNull BaseViewHolder baseViewHolder, SignInfoBean.InfoBean infoBean) {
                int position = baseViewHolder.getAdapterPosition();
                // Only today's cell gets the gift background, and only while today is still
                // unclaimed; for example, with signCount 2 and isSign false, position 2 shows it.
                if (position == signCount && !isSign) {
                    baseViewHolder.setGone(R.id.iv_gift_bg,false);
                }else {
                    baseViewHolder.setGone(R.id.iv_gift_bg,true);
                }

                // Past days use the second background; once signed, every cell uses it, though
                // signIn only rebinds today's cell right away.
                if (position < signCount || isSign) {
                    baseViewHolder.setBackgroundResource(R.id.tv_day, R.mipmap.app_user_sign_item_top_bg2);
                }else {
                    baseViewHolder.setBackgroundResource(R.id.tv_day, R.mipmap.app_user_sign_item_top_bg);
                }
                // Only positions 0 to 6 get a day label, so any extra item keeps whatever text its
                // layout or a previous bind left.
                switch (position) {
                    case 0:
                        baseViewHolder.setText(R.id.tv_day,R.string.app_main_dialog_sign_in_day1);
                        break;
                    case 1:
                        baseViewHolder.setText(R.id.tv_day,R.string.app_main_dialog_sign_in_day2);
                        break;
                    case 2:
                        baseViewHolder.setText(R.id.tv_day,R.string.app_main_dialog_sign_in_day3);
                        break;
                    case 3:
                        baseViewHolder.setText(R.id.tv_day,R.string.app_main_dialog_sign_in_day4);
                        break;
                    case 4:
                        baseViewHolder.setText(R.id.tv_day,R.string.app_main_dialog_sign_in_day5);
                        break;
                    case 5:
                        baseViewHolder.setText(R.id.tv_day,R.string.app_main_dialog_sign_in_day6);
                        break;
                    case 6:
                        baseViewHolder.setText(R.id.tv_day,R.string.app_main_dialog_sign_in_day7);
                        break;
                }
                // Types 0, 3, 4 and 5 fall back to a bundled image when the icon URL is empty,
                // while types 1 and 2 always load the URL; any other type loads no image.
                switch (infoBean.getType()) {
                    case 0:
                        if (TextUtils.isEmpty(infoBean.getIcon())) {
                            ImageUtil.getInstance().loadImageLocal(requireContext(), R.mipmap.app_mine_recharge_big_diamond2,baseViewHolder.getView(R.id.iv_gift));
                        }else {
                            ImageUtil.getInstance().loadImage(requireContext(),infoBean.getIcon(),baseViewHolder.getView(R.id.iv_gift),0);
                        }
                        break;
                    case 1:
                    case 2:
                        ImageUtil.getInstance().loadImage(requireContext(),infoBean.getIcon(),baseViewHolder.getView(R.id.iv_gift),0);
                        break;
                    case 3:
                        if (TextUtils.isEmpty(infoBean.getIcon())) {
                            ImageUtil.getInstance().loadImageLocal(requireContext(), R.mipmap.app_room_games_egg_golden_buy_hammer,baseViewHolder.getView(R.id.iv_gift));
                        }else {
                            ImageUtil.getInstance().loadImage(requireContext(),infoBean.getIcon(),baseViewHolder.getView(R.id.iv_gift),0);
                        }
                        break;
                    case 4:
                        if (TextUtils.isEmpty(infoBean.getIcon())) {
                            ImageUtil.getInstance().loadImageLocal(requireContext(), R.mipmap.app_room_games_egg_silver_buy_hammer,baseViewHolder.getView(R.id.iv_gift));
                        }else {
                            ImageUtil.getInstance().loadImage(requireContext(),infoBean.getIcon(),baseViewHolder.getView(R.id.iv_gift),0);
                        }
                        break;
                    case 5:
                        if (TextUtils.isEmpty(infoBean.getIcon())) {
                            ImageUtil.getInstance().loadImageLocal(requireContext(), R.mipmap.app_room_games_egg_copper_buy_hammer,baseViewHolder.getView(R.id.iv_gift));
                        }else {
                            ImageUtil.getInstance().loadImage(requireContext(),infoBean.getIcon(),baseViewHolder.getView(R.id.iv_gift),0);
                        }
                        break;
                }
                baseViewHolder.setText(R.id.tv_reward_context,infoBean.getDesc());
                // The signed overlay is shown only for items the server, or signIn, marked as
                // signed.
                baseViewHolder.setGone(R.id.vw_signed_in2,!infoBean.isSigned());
            }
        }).setOnItemClickListener(((adapter, view1, position) -> {
            // Only today's cell triggers signIn; signIn removes this listener after success so it
            // cannot fire twice.
            if (position == signCount) {
                signIn();
            }
        }));
        signBTN.setOnClickListener((ThrottleClickListener) v -> signIn());
        // A 24-span grid lets two row shapes share one manager: positions 0 to 3 take 6 spans each
        // (24), and positions 4, 5 and 6 take 9 + 6 + 9 = 24, forming a second row of three.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(requireContext(), 24);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 4 || position == 6) {
                    return 9;
                }
                return 6;
            }
        });
        // The wide margins on positions 4 and 6 inset the three-cell second row from both edges,
        // while other cells get an even 2.25dp gap on each side.
        signDayRV.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                if (position == 4) {
                    outRect.left = SizeUtils.dp2px(38.5f);
                }else if (position == 6) {
                    outRect.right = SizeUtils.dp2px(38.5f);
                    outRect.left = SizeUtils.dp2px(3);
                }else {
                    outRect.left = SizeUtils.dp2px(2.25f);
                    outRect.right = SizeUtils.dp2px(2.25f);
                }
            }
        });
        signDayRV.setLayoutManager(gridLayoutManager);
        signDayRV.setAdapter(mAdapter);
        // Requested before the dialog exists; the response is observed on the main thread and
        // disposed at ON_DESTROY, so it can land at any time after creation.
        getSignInfo();
        return new AlertDialog.Builder(requireActivity())
                .setView(view)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window size, dim and animation are set in onStart because the dialog window only exists
        // once the dialog has been created.
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        window.setWindowAnimations(R.style.app_dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        if (params != null) {
            params.width = SizeUtils.dp2px(326.33f);
            params.height = SizeUtils.dp2px(438f);
            params.dimAmount = 0.8f;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }

        // 拦截返回键
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            // Consumes the back key so it does not also cancel the dialog, notifying the listener
            // before dismissing.
            if(keyCode == KeyEvent.KEYCODE_BACK){
                mListener.userSignInDialogClose();
                dismiss();
                return true;
            }
            return false;
        });
        getDialog().setOnCancelListener(dialog -> mListener.userSignInDialogClose());
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The host context must implement the listener; otherwise attachment fails with a
            // ClassCastException carrying a message.
            mListener = (UserSignInDialogListener)context;
        }catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement YouthModeDialogListener");
        }
    }

    private void getSignInfo() {
        SelfRepository.getInstance().getSignInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(signInfoBean -> {
                    // setList replaces the grid data with the server list and signCount is then
                    // taken from the same response.
                    mAdapter.setList(signInfoBean.getInfos());
                    this.signCount = signInfoBean.getSignCount();
                    // Builds the counter as prefix text, a two-digit bold coloured number, then a
                    // suffix; for example 3 becomes 03 and 12 stays 12.
                    SpanUtils.with(signDayTV)
                            .append(getString(R.string.app_main_dialog_sign_in_cont))
                            .append(signCount < 10 ? "0" + signCount : String.valueOf(signCount))
                            .setForegroundColor(Color.parseColor("#858EFD"))
                            .setFontSize(21,true)
                            .setBold()
                            .append(getString(R.string.app_main_dialog_sign_in_day))
                            .create();
                },throwable -> {
                    CommonUtil.toastThrowable(requireContext(),throwable);
                });
    }

    private void signIn() {
        SelfRepository.getInstance().signIn()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(o -> {
                    // The success path only updates local UI state; signCount itself is not
                    // incremented, so later code still treats it as today's index.
                    isSign = true;
                    Toasty.normal(requireContext(), R.string.app_main_dialog_sign_in_successful).show();
                    signBTN.setBackgroundResource(R.mipmap.app_sing_in_btn_bg2);
                    signBTN.setText(R.string.app_main_dialog_sign_in_already);
                    signBTN.setEnabled(false);
                    // Guards against signCount pointing past the list, e.g. 7 with a seven-day
                    // list, in which case no item is marked.
                    if (signCount < mAdapter.getData().size()) mAdapter.getItem(signCount).setSigned(true);
                    mAdapter.setOnItemClickListener(null);
                    // Only today's cell is rebound, which applies its signed overlay and removes
                    // its gift highlight.
                    mAdapter.notifyItemChanged(signCount);
                    // The counter shows signCount + 1 to include today; for example signCount 6 is
                    // displayed as 07.
                    SpanUtils.with(signDayTV)
                            .append(getString(R.string.app_main_dialog_sign_in_cont))
                            .append(signCount + 1 < 10 ? "0" + (signCount+1) : String.valueOf(signCount+1))
                            .setForegroundColor(Color.parseColor("#858EFD"))
                            .setFontSize(21,true)
                            .setBold()
                            .append(getString(R.string.app_main_dialog_sign_in_day))
                            .create();
                },throwable -> {
                    CommonUtil.toastThrowable(requireContext(),throwable);
                });
    }
}
