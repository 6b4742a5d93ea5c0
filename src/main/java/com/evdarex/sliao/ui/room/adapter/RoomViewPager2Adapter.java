/*
 * Splits a gift list into pages of eight, one per ViewPager2 page, each drawn as a four-column
 * grid RecyclerView filled by a BaseQuickAdapter. The fields pos, giftItem and isGiftRecord record
 * the selected page, the index within that page and which tab the selection came from. Binding
 * uses them to highlight the selected cell, and a click moves the highlight and reports it through
 * ViewPagerCallback. addItemOnClickListener must be called before the first click, since the click
 * handler calls the callback directly.
 */
package com.evdarex.sliao.ui.room.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.room.model.beans.RoomGiftKnapsackListBean;
import com.evdarex.uikit.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class RoomViewPager2Adapter extends RecyclerView.Adapter<RoomViewPager2Adapter.ViewHolder> {
    private ViewPagerCallback viewPagerCallback;
    private List<RoomGiftKnapsackListBean> mData;
    private int pos;
    private int giftItem;
    private boolean isGiftRecord;
    private boolean nowIsGift;

    public RoomViewPager2Adapter(List<RoomGiftKnapsackListBean> mData, boolean nowIsGift, int pos, int giftItem, boolean isGiftRecord) {
        this.mData = mData;
        this.pos = pos;
        this.giftItem = giftItem;
        this.isGiftRecord = isGiftRecord;
        this.nowIsGift = nowIsGift;
        // Field initializers run before this body, so pageSize is already 8 here; for example, 17
        // items give ceil(17/8) = 3 pages. The count is only computed here, so getItemCount does
        // not follow later changes to mData.
        this.pageCount = (int) Math.ceil(mData.size() / (double) pageSize);
    }

    private int pageCount;
    private int pageSize = 8;
    /**
     * The highlighted cell view, shared by all pages, so a click on any page can clear the
     * previous highlight.
     */
    private View GiftRl;
    /**
     * Counts convert calls since the last onBindViewHolder and is compared with giftItem to find
     * the selected cell.
     */
    private int item;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView recyclerView = new RecyclerView(parent.getContext());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ViewHolder(recyclerView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        item = 0;
        List<RoomGiftKnapsackListBean> mDataBeanList = new ArrayList<>();
        // Takes a full page of eight unless this is the last page; with 17 items and position 2,
        // 17 > 24 is false, so 17 - 16 = 1 item.
        for (int i = 0; i < (mData.size() > ((position + 1) * pageSize) ? pageSize : (mData.size() - (pageSize * position))); i++) {
            mDataBeanList.add(mData.get(pageSize * position + i));
        }
        BaseQuickAdapter mAdapter = new BaseQuickAdapter<RoomGiftKnapsackListBean, BaseViewHolder>(R.layout.app_item_find_gift, mDataBeanList) {
            @Override
            protected void convert(BaseViewHolder helper, RoomGiftKnapsackListBean item) {
                // Highlights only when the stored selection and the current tab agree: both gift
                // or both not gift.
                if (nowIsGift && isGiftRecord) {
                    if (position == pos && giftItem == RoomViewPager2Adapter.this.item) {
                        GiftRl = helper.getView(R.id.rl_gift);
                        GiftRl.setSelected(true);
                    }
                }
                if (!nowIsGift) {
                    if (!isGiftRecord) {
                        if (position == pos && giftItem == RoomViewPager2Adapter.this.item) {
                            GiftRl = helper.getView(R.id.rl_gift);
                            GiftRl.setSelected(true);
                        }
                    }
                }
                // Incremented after the check, so the first cell converted is compared against 0.
                RoomViewPager2Adapter.this.item++;
                ImageView imageView = helper.getView(R.id.iv_gift);
                ImageUtil.getInstance().loadImage(getContext(), item.getIcon(), imageView, 0);
                helper.setText(R.id.tv_gift_name, item.getName());
                // A non-zero price is shown truncated to an int; a zero price shows the owned
                // count instead.
                if (item.getPrice() != 0) {
                    helper.getView(R.id.tv_gift_price).setVisibility(View.VISIBLE);
                    helper.getView(R.id.tv_gift_num).setVisibility(View.GONE);
                    helper.setText(R.id.tv_gift_price, String.valueOf((int) item.getPrice()));
                } else {
                    helper.getView(R.id.tv_gift_price).setVisibility(View.GONE);
                    helper.getView(R.id.tv_gift_num).setVisibility(View.VISIBLE);
                    helper.setText(R.id.tv_gift_num, String.valueOf(item.getNum()));
                }
            }
        };
        // Clears the old highlight, then stores the new view and the selection, so a later bind
        // redraws the same cell.
        mAdapter.setOnItemClickListener((adapter, view, giftPosition) -> {
            if (GiftRl != null) {
                GiftRl.setSelected(false);
            }
            GiftRl = view;
            GiftRl.setSelected(true);
            pos = position;
            giftItem = giftPosition;
            isGiftRecord = nowIsGift;
            // Reports the index in the whole list; for example, page 1, cell 3 gives 8 * 1 + 3 =
            // 11.
            viewPagerCallback.onClickItemPosition(pageSize * position + giftPosition);
            viewPagerCallback.onGiftItemPosition(position, giftPosition, nowIsGift);
        });
        holder.recyclerView.setAdapter(mAdapter);        //将适配器绑定到页面中的recyclerView中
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
            // Four columns turn a page of eight into two rows.
            GridLayoutManager manager = new GridLayoutManager(itemView.getContext(), 4);
            recyclerView.setLayoutManager(manager);//设置布局管理器
        }
    }

    public void addItemOnClickListener(ViewPagerCallback viewPagerCallback) {
        this.viewPagerCallback = viewPagerCallback;
    }

    public interface ViewPagerCallback {
        void onClickItemPosition(int position);

        void onGiftItemPosition(int position, int giftPosition, boolean nowIsGift);
    }
}
