/*
 * Splits a flat gift list into pages of eight and shows each page as a RecyclerView with a
 * four-column grid inside a pager. onBindViewHolder copies one page's slice into a
 * BaseQuickAdapter that draws each gift's icon, name and whole-number price. The shared GiftRl
 * field holds the selected gift view across all pages. The constructor's pos and giftItem choose
 * which view is selected when its page is bound. A tap moves the selection and reports both the
 * flat index and the page/slot pair through ViewPagerCallback.
 */
package com.evdarex.sliao.ui.find.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdarex.datacenter.repository.beans.GiftShopItemBean;
import com.evdarex.sliao.R;
import com.evdarex.uikit.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class ViewPager2Adapter extends RecyclerView.Adapter<ViewPager2Adapter.ViewHolder> {

    private List<GiftShopItemBean> mData; // 数据源
    private int pageCount; // 总页数
    /**
     * Page size; also the divisor for pageCount and the offset used to turn a page and slot back
     * into a flat index.
     */
    private int pageSize = 8;// 每一页载入的数据量
    private int pos = 0;
    private int giftItem = 0;
    /**
     * Counts convert calls since the last page bind; on page pos, the gift whose count equals
     * giftItem is marked selected.
     */
    private int item = 0;

    private ViewPagerCallback viewPagerCallback;
    
    
    /**
     * Currently selected gift view, shared by every page so a tap on one page can clear the mark
     * left on another.
     */
    private View GiftRl;

    public ViewPager2Adapter(List<GiftShopItemBean> data, int pos ,int giftItem) {
        super();
        // The page count below rounds up: 19 gifts give ceil(19 / 8.0) = 3 pages, the last holding
        // 3; an empty list gives 0 pages.
        mData = data;

        // 计算页数
        pageCount = (int) Math.ceil(mData.size() / (double) pageSize);
        this.pos = pos;
        this.giftItem = giftItem;
    }



    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each page is a bare RecyclerView filling the pager; ViewHolder gives it the grid.
        RecyclerView recyclerView = new RecyclerView(parent.getContext());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(-1,-1));
        return new ViewHolder(recyclerView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Reset so the count in convert starts at zero for the page being bound.
        item=0;
        // Slice size: a full page holds pageSize gifts and the last page holds the remainder, e.g.
        // with 19 gifts page 2 copies indexes 16 to 18.
        List<GiftShopItemBean> list = new ArrayList<>();
        // 载入数据
        for (int i = 0; i < (mData.size() <= (position + 1) * pageSize ? mData.size() - pageSize * position : pageSize); i++) {
            list.add(mData.get(pageSize * position + i));
        }

        // 子RecyclerView
        BaseQuickAdapter<GiftShopItemBean, BaseViewHolder> subAdapter = new BaseQuickAdapter<GiftShopItemBean, BaseViewHolder>(R.layout.app_item_find_gift, list) {
            @Override
            protected void convert(BaseViewHolder holder, GiftShopItemBean data) {
                // Only the page named by pos can show the initial selection, and only while item
                // still equals giftItem.
                if(position == pos && giftItem == item) {
                    GiftRl = holder.getView(R.id.rl_gift);
                    GiftRl.setSelected(true);
                }
                item++;

                ImageView iv = holder.getView(R.id.iv_gift);
                ImageUtil.getInstance().loadImage(getContext(), data.getIcon(), iv, 0);
                holder.setText(R.id.tv_gift_name, data.getName());
                holder.setText(R.id.tv_gift_price, (int) data.getPrice() + "");
            }
        };

        // The old selected view is cleared before the tapped one is marked, so one gift shows as
        // selected.
        subAdapter.setOnItemClickListener((adapter, view, position1) -> {
            if (GiftRl != null) {
                GiftRl.setSelected(false);
            }
            GiftRl = view;
            view.setSelected(true);
            // The callback must be set through addItemOnClickListener before any tap, since it is
            // called without a null check. The flat index is page times eight plus slot: page 1,
            // slot 3 gives 11.
            viewPagerCallback.onClickItemPosition(pageSize * position + position1);
            viewPagerCallback.onGiftItemPosition(position , position1);
        });
        holder.recyclerView.setAdapter(subAdapter);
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
            // Four columns with eight gifts per page make a full page two rows.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(itemView.getContext(), 4);
            recyclerView.setLayoutManager(gridLayoutManager);
        }
    }

    public void addItemOnClickListener(ViewPagerCallback viewPagerCallback){
        this.viewPagerCallback = viewPagerCallback;
    }

    public interface ViewPagerCallback{
        void onClickItemPosition(int PagePosition);

        void onGiftItemPosition(int PagePosition ,int GiftPosition);
    }

}
