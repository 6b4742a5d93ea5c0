/*
 * Shows one image or video item in the media preview pager, with an overlay naming who submitted
 * it: avatar, nickname, id, task description and submission time. The item comes from the preview
 * library's getBeanViewInfo and is cast to TaskSubmitRecordActivity.TaskRecordBean.MediaBean, so
 * the pager must be fed that type. The overlay is made visible only when the item carries a user;
 * otherwise it keeps the layout's own visibility.
 */
package com.evdarex.sliao.ui.club;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.TimeUtils;
import com.previewlibrary.view.BasePhotoFragment;
import com.evdarex.sliao.R;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SizeUtils;

public class ImageVideoFragment extends BasePhotoFragment {
    private ImageView mIvUserHeader;
    private TextView mTvUserName;
    private TextView mTvUserId;
    private TextView mTvTaskDesc;
    private TextView mTvTaskTime;
    private TaskSubmitRecordActivity.TaskRecordBean.MediaBean bean;
    private LinearLayout mLlBottomInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.app_fragment_image_photo_layout,container,false);
      mIvUserHeader = (ImageView) view.findViewById(R.id.iv_user_header);
      mTvUserName = (TextView) view.findViewById(R.id.tv_user_name);
      mTvUserId = (TextView) view.findViewById(R.id.tv_user_id);
      mTvTaskDesc = (TextView) view.findViewById(R.id.tv_task_desc);
      mTvTaskTime = (TextView) view.findViewById(R.id.tv_task_time);
      mLlBottomInfo =(LinearLayout) view.findViewById(R.id.ll_bottom_info);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast throws ClassCastException if the pager was given any other bean type.
        bean = (TaskSubmitRecordActivity.TaskRecordBean.MediaBean)getBeanViewInfo();
        if (bean.getUser()!=null){
            // The 18dp corner radius is converted to pixels for the current screen density, and
            // R.mipmap.app_tx_moren is the fallback image.
            ImageUtil.getInstance().loadRoundImage(requireContext(),bean.getUser().getPortrait(),
                    mIvUserHeader,SizeUtils.dp2px(18),R.mipmap.app_tx_moren);
            mTvUserName.setText(bean.getUser().getNickName());
            mTvUserId.setText(String.format(getResources().getString(R.string.app_mine_id),bean.getUser().getUserId()));
            mLlBottomInfo.setVisibility(View.VISIBLE);
            mTvTaskDesc.setText(bean.getTaskDesc());
            // The time is in milliseconds and shown as year-month-day followed by 24-hour hours
            // and minutes.
            mTvTaskTime.setText(TimeUtils.millis2String(bean.getTime(),"yyyy-MM-dd HH:mm"));
        }
    }
}
