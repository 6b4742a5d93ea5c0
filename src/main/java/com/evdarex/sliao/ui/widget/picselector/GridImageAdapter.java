/*
 * Turns a list of picked LocalMedia into grid cells and adds one extra cell at index mList.size()
 * while the count is below mSelectMax. Picture cells load the best local path available and pass
 * taps to optional item and delete listeners. The extra cell passes its taps to the add listener
 * given at construction. Both kinds share one layout, and binding switches the image and the
 * delete mark.
 */
package com.evdarex.sliao.ui.widget.picselector;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evdarex.sliao.R;
import com.evdarex.uikit.util.ImageUtil;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of chosen pictures, each with a delete mark, and an "add" cell after them while fewer
 * than the maximum are chosen. The list given to setList is the one shown (not copied), so its
 * owner may remove from it and notify.
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {
    private static final int TYPE_ADD = 1;
    private static final int TYPE_PICTURE = 2;

    private final LayoutInflater mInflater;
    private final onAddPicClickListener mAddPicClickListener;
    private List<LocalMedia> mList = new ArrayList<>();
    /**
     * Defaults to 9; once 9 are chosen, the add cell is gone.
     */
    private int mSelectMax = 9;
    private OnItemClickListener mItemClickListener;
    private OnDeleteItemClickListener mDeleteItemClickListener;

    public GridImageAdapter(Context context, onAddPicClickListener addPicClickListener) {
        mInflater = LayoutInflater.from(context);
        mAddPicClickListener = addPicClickListener;
    }

    public void setSelectMax(int selectMax) {
        mSelectMax = selectMax;
    }

    public void setList(List<LocalMedia> list) {
        mList = list;
    }

    public List<LocalMedia> getData() {
        return mList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnDeleteItemClickListener(OnDeleteItemClickListener listener) {
        mDeleteItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // With a max of 9, 3 pictures give 4 cells (the last is the add cell) and 9 give exactly
        // 9. A list longer than the max shows every picture and no add cell.
        return mList.size() < mSelectMax ? mList.size() + 1 : mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The add cell is the index just past the pictures. When the list is full, getItemCount
        // never reaches that index, so no position is TYPE_ADD.
        return position == mList.size() ? TYPE_ADD : TYPE_PICTURE;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both view types inflate the same layout; onBindViewHolder sets them apart.
        return new ViewHolder(mInflater.inflate(R.layout.app_widget_item_grid_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            holder.imageIV.setImageResource(R.drawable.app_widget_ic_add_picture);
            // A recycled holder may have shown a picture before, so the delete mark is hidden
            // again and the click listener replaced.
            holder.deleteIV.setVisibility(View.GONE);
            // Called without a null check, so the add listener given to the constructor must not
            // be null.
            holder.itemView.setOnClickListener(v -> mAddPicClickListener.onAddPicClick());
            return;
        }
        LocalMedia media = mList.get(position);
        // Prefers the compressed file, then the real path, then the raw path. For example, with no
        // compress path but a real path, the real path is loaded.
        String path = !TextUtils.isEmpty(media.getCompressPath()) ? media.getCompressPath()
                : !TextUtils.isEmpty(media.getRealPath()) ? media.getRealPath() : media.getPath();
        ImageUtil.getInstance().loadImageLocal(holder.itemView.getContext(), path, holder.imageIV);
        holder.deleteIV.setVisibility(View.VISIBLE);
        holder.deleteIV.setOnClickListener(v -> {
            if (mDeleteItemClickListener != null) {
                // The position is read at tap time rather than captured at bind, so it stays right
                // after earlier items shift.
                mDeleteItemClickListener.onDeleteItemClick(holder, v, holder.getAdapterPosition());
                // the "add" cell may come back, which a removal notice alone doesn't tell
                notifyDataSetChanged();
            }
        });
        // Replacing the listener on each bind keeps a recycled cell from keeping the add cell's
        // handler.
        holder.itemView.setOnClickListener(v -> {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    /**
     * The "add" cell was tapped.
     */
    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public interface OnDeleteItemClickListener {
        void onDeleteItemClick(RecyclerView.ViewHolder holder, View view, int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageIV;
        final ImageView deleteIV;

        ViewHolder(View itemView) {
            super(itemView);
            imageIV = itemView.findViewById(R.id.iv_image);
            deleteIV = itemView.findViewById(R.id.iv_del);
        }
    }
}
