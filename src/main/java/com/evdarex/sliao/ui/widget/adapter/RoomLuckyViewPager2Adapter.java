/*
 * Splits a gift list into pages of ten shown by a ViewPager2, where each page is its own
 * five-column RecyclerView with a quick adapter over that page's slice. The outer adapter keeps
 * one selection shared by all pages: pos and giftItem name the selected page and cell, and GiftRl
 * holds the highlighted cell view so a tap can clear it before highlighting the new one. Each tap
 * updates that selection, plays a bounce animation on the gift icon and reports page, cell and
 * absolute index through ViewPagerCallback, which addItemOnClickListener must set first.
 */
package com.evdarex.sliao.ui.widget.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ColorUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.room.model.beans.RoomGiftKnapsackListBean;
import com.evdarex.uikit.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RoomLuckyViewPager2Adapter extends RecyclerView.Adapter<RoomLuckyViewPager2Adapter.ViewHolder> {

    private List<RoomGiftKnapsackListBean> mData;
    /**
     * Ten gifts per page fill two rows of the five-column grid created in ViewHolder.
     */
    private int pageSize = 10;
    private int pageCount;
    private ViewPagerCallback viewPagerCallback;
    private int pos;
    /**
     * Running count of convert calls since the current page was bound, compared against giftItem
     * as the cell index.
     */
    private int item;
    private int giftItem;
    private int isGiftRecord;
    /**
     * The currently highlighted cell view, shared across all pages so a tap on any page can clear
     * the previous highlight.
     */
    private View GiftRl;
    /**
     * A value of 2 makes the initial highlight follow pos and giftItem; other values preselect the
     * first cell of page 0 until the user taps.
     */
    private int selectionMode;
    private boolean hasPicked;
    private AnimatorSet mAnimatorSet;

    public RoomLuckyViewPager2Adapter(List<RoomGiftKnapsackListBean> mData, int selectionMode, int pos, int giftItem, int isGiftRecord) {
        this.mData = mData;
        this.pos = pos;
        this.giftItem = giftItem;
        this.isGiftRecord = isGiftRecord;
        this.selectionMode = selectionMode;
        // Page count rounds up, e.g. 23 gifts give ceil(2.3) = 3 pages and an empty list gives 0.
        pageCount = (int) Math.ceil(mData.size()*1.0f/pageSize);
    }

    @Override
    public RoomLuckyViewPager2Adapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView recyclerView = new RecyclerView(parent.getContext());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        return new ViewHolder(recyclerView);
    }

    @Override
    public void onBindViewHolder(@NonNull RoomLuckyViewPager2Adapter.ViewHolder holder, int posi) {
        item = 0;
        List<RoomGiftKnapsackListBean> list = new ArrayList<>();
        // Items on this page: a full ten when more remain after it, else the remainder; for 23
        // gifts, page 2 gets 23 - 20 = 3.
        int pa = mData.size()>(posi+1)*pageSize?pageSize:mData.size()-pageSize*posi;
        for (int j = 0; j < pa; j++) {
            RoomGiftKnapsackListBean roomGiftKnapsackListBean = mData.get(pageSize * posi + j);
            list.add(roomGiftKnapsackListBean);
        }

        // A fresh inner adapter is created on every bind, so the page's cells are rebuilt from the
        // slice each time the page is bound.
        BaseQuickAdapter<RoomGiftKnapsackListBean,BaseViewHolder> adapter = new BaseQuickAdapter<RoomGiftKnapsackListBean,BaseViewHolder>(R.layout.app_item_send_gift,list) {

            @Override
            protected void convert(BaseViewHolder holder, RoomGiftKnapsackListBean o) {
                // When selectionMode is 2 or a cell has been tapped, cell giftItem on page pos is
                // selected. Otherwise the first cell of page 0 is preselected.
                if (selectionMode == 2 || hasPicked) {
                    if (posi == pos && item == giftItem) {
                        GiftRl = holder.getView(R.id.rl_gift);
                        GiftRl.setSelected(true);
                        holder.setTextColor(R.id.tv_gift_price, ColorUtils.getColor(R.color.app_color_ff8189));
                        holder.setTextColor(R.id.tv_gift_num, ColorUtils.getColor(R.color.app_color_ff8189));
                        holder.setTextColor(R.id.tv_gift_name, ColorUtils.getColor(R.color.app_color_ff8189));
                    }
                }else {
                    if (posi == 0 && item == 0) {
                        GiftRl = holder.getView(R.id.rl_gift);
                        GiftRl.setSelected(true);
                        holder.setTextColor(R.id.tv_gift_price, ColorUtils.getColor(R.color.app_color_ff8189));
                        holder.setTextColor(R.id.tv_gift_num, ColorUtils.getColor(R.color.app_color_ff8189));
                        holder.setTextColor(R.id.tv_gift_name, ColorUtils.getColor(R.color.app_color_ff8189));
                    }
                }
                // Incremented for every cell, so the comparisons above treat the nth convert call
                // as cell n.
                item++;

                ImageView gifIv = holder.getView(R.id.iv_gift);
                ImageUtil.getInstance().loadImage(getContext(),o.getIcon(),gifIv,0);
                holder.setText(R.id.tv_gift_name,o.getName());
                // A non-zero price shows the price, truncated to an int; otherwise the owned count
                // is shown as xN.
                if (o.getPrice() != 0) {
                    holder.getView(R.id.tv_gift_price).setVisibility(View.VISIBLE);
                    holder.getView(R.id.tv_gift_num).setVisibility(View.GONE);
                    holder.setText(R.id.tv_gift_price, String.format(Locale.getDefault(),"%d钻", (int) o.getPrice()));
                } else {
                    holder.getView(R.id.tv_gift_price).setVisibility(View.GONE);
                    holder.getView(R.id.tv_gift_num).setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_gift_num, String.format(Locale.getDefault(),"x%d",o.getNum()));
                }
            }
        };
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            // Restores the previous cell's default colours before highlighting the tapped one.
            if (GiftRl != null){
                GiftRl.setSelected(false);
                ((TextView) GiftRl.findViewById(R.id.tv_gift_price)).setTextColor(ColorUtils.getColor(R.color.app_color_80ffffff));
                ((TextView) GiftRl.findViewById(R.id.tv_gift_num)).setTextColor(ColorUtils.getColor(R.color.app_color_80ffffff));
                ((TextView) GiftRl.findViewById(R.id.tv_gift_name)).setTextColor(ColorUtils.getColor(R.color.white));
            }
            GiftRl = view;
            // Recording page and cell and setting hasPicked makes later page binds highlight this
            // cell instead of the default.
            pos = posi;
            giftItem = position;
            hasPicked = true;
            GiftRl.setSelected(true);
            ((TextView) GiftRl.findViewById(R.id.tv_gift_price)).setTextColor(ColorUtils.getColor(R.color.app_color_ff8189));
            ((TextView) GiftRl.findViewById(R.id.tv_gift_num)).setTextColor(ColorUtils.getColor(R.color.app_color_ff8189));
            ((TextView) GiftRl.findViewById(R.id.tv_gift_name)).setTextColor(ColorUtils.getColor(R.color.app_color_ff8189));

            playGiftAnimation(view.findViewById(R.id.iv_gift));
            viewPagerCallback.onGiftItemPosition(posi,position,selectionMode);
            // The absolute index is page times ten plus cell; for example page 1, cell 3 gives 13.
            viewPagerCallback.onClickItemPosition(posi*pageSize+position);
        });
        holder.recyclerView.setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        return pageCount;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView recyclerView;

        public ViewHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView;
            // Each page is a bare RecyclerView used as the item view, laid out in five columns.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(itemView.getContext(),5);
            recyclerView.setLayoutManager(gridLayoutManager);
        }
    }

    public void addItemOnClickListener(ViewPagerCallback viewPagerCallback){
        this.viewPagerCallback = viewPagerCallback;
    }

    public interface ViewPagerCallback{
        void onClickItemPosition(int position);
        void onGiftItemPosition(int viewPosition,int itemPosition,int selectionMode);
    }


    private void playGiftAnimation(View giftView) {
        // Cancelling the previous set keeps only one bounce running when taps come quickly.
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
        }
        mAnimatorSet = new AnimatorSet();
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(giftView, "scaleX", 0.8f, 1f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(giftView, "scaleY", 0.8f, 1f);
        mAnimatorSet.playTogether(animatorX,animatorY);
        mAnimatorSet.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                // Elastic curve 2^(-10t)·sin((t - 0.0375)·2π/0.15) + 1: at t = 0 it gives 1 +
                // sin(-π/2) = 0, then oscillates about 1 every 0.15 of the run (300ms of 2000ms)
                // with decaying amplitude, so the scale overshoots around 1 and settles there.
                return (float) (Math.pow(2, -10 * input) * Math.sin((input - 0.0375) * (2 * Math.PI) / .15) + 1);
            }
        });
        mAnimatorSet.setDuration(2000);
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        mAnimatorSet.start();
    }
}
