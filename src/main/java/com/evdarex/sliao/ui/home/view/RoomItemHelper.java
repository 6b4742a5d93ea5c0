/*
 * Fills one home-screen room item from a HomeRoomBean: a 114dp square cover image with a
 * placeholder, the topic text with a background that depends on list position, the popularity
 * count, the PK row's visibility and the room name. The two adaptItem overloads do the same
 * binding. One finds child views by id on a plain View, the other goes through a BaseViewHolder.
 * Both share configTopicTVBG, so the position-to-background rule is kept in one place.
 */
package com.evdarex.sliao.ui.home.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.home.bean.HomeRoomBean;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SizeUtils;

public class RoomItemHelper {
    /**
     * Looks up each child by id on every call, so the item layout must contain all five ids or the
     * later calls fail on a null view.
     */
    public static void adaptItem(Context context,
                                 View convertView,
                                 HomeRoomBean item,
                                 int position) {
        ImageView cover = convertView.findViewById(R.id.iv_cover);
        // Passes the cover URL, the app_home_type_moren mipmap and a 114dp by 114dp size,
        // converted to pixels, to ImageUtil.
        ImageUtil.getInstance().loadImage(context, item.getCover(), cover, R.mipmap.app_home_type_moren, SizeUtils.dp2px(114), SizeUtils.dp2px(114));
        TextView topicTv = convertView.findViewById(R.id.tv_topic);
        // Only positions 0–3 get their own topic background. Any other position has its
        // background cleared.
        configTopicTVBG(topicTv, position);
        topicTv.setText(item.getTopic());
        TextView popTv = convertView.findViewById(R.id.tv_popularity);
        popTv.setText(String.valueOf(item.getHot()));
        // GONE takes the PK row out of the layout entirely, so other items close the gap instead
        // of leaving blank space.
        convertView.findViewById(R.id.ll_pk).setVisibility(item.isPk() ? View.VISIBLE : View.GONE);
        TextView nameTv = convertView.findViewById(R.id.tv_name);
        nameTv.setText(item.getName());
    }
    /**
     * BaseViewHolder binding with the same result; setGone with the negated isPk flag matches the
     * VISIBLE/GONE choice in the View overload.
     */
    public static void adaptItem(Context context,
                                 BaseViewHolder baseViewHolder,
                                 HomeRoomBean item,
                                 int position) {
        ImageView cover = baseViewHolder.getView(R.id.iv_cover);
        ImageUtil.getInstance().loadImage(context, item.getCover(), cover, R.mipmap.app_home_type_moren, SizeUtils.dp2px(114), SizeUtils.dp2px(114));
        TextView topicTv = baseViewHolder.getView(R.id.tv_topic);
        configTopicTVBG(topicTv, position);
        baseViewHolder.setText(R.id.tv_topic, item.getTopic());
        baseViewHolder.setText(R.id.tv_popularity, String.valueOf(item.getHot()));
        baseViewHolder.setGone(R.id.ll_pk, !item.isPk());
        baseViewHolder.setText(R.id.tv_name, item.getName());
    }

    /**
     * Item views are reused, so every position must set a background; without the default branch,
     * a view first bound at position 0 and later rebound at position 7 would keep bg1.
     */
    private static void configTopicTVBG(TextView tv, int pos) {
        switch (pos) {
            case 0:
                tv.setBackgroundResource(R.mipmap.app_home_room_sign_bg1);
                break;
            case 1:
                tv.setBackgroundResource(R.mipmap.app_home_room_sign_bg2);
                break;
            case 2:
                tv.setBackgroundResource(R.mipmap.app_home_room_sign_bg3);
                break;
            case 3:
                tv.setBackgroundResource(R.mipmap.app_home_room_sign_bg4);
                break;
                default:
                    // Resource id 0 removes any background set earlier.
                    tv.setBackgroundResource(0);
                    break;
        }
    }
}
