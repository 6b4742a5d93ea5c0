/*
 * Shows a vertical list of clubs, either the newest ones or the richest ones, chosen by an int
 * argument. newInstance stores that int in the fragment's arguments, and initBeforeView reads it
 * back before any view exists. initView then builds the one adapter that matches the type and asks
 * VoiceRepository for the matching list. The result arrives on the main thread and fills that same
 * adapter, because both initView and getInfoClub branch on the same comparison with 0. Tapping a
 * row opens that club's home page.
 */
package com.evdarex.sliao.ui.club;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.datacenter.repository.beans.SearchClubItemBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.uikit.Fragment.BaseFragment;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SizeUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

/**
 * desc   : 最近新开的和最富的公会
 */
public class NewestClubFragment extends BaseFragment {
    /**
     * Bundle key written by newInstance and read by initBeforeView; both must use the same key.
     */
    private static final String ARG_TYPE = "type";
    //0为新开公会，1为最富公会
    private int type;
    /**
     * Built only when type is 0 and stays null otherwise, so LoadLatestData must only ever run for
     * type 0.
     */
    private BaseQuickAdapter<SearchClubItemBean, BaseViewHolder> mLatestClubAdapter;
    /**
     * Built only for a non-zero type; LoadRichestData relies on it being set.
     */
    private BaseQuickAdapter<SearchClubItemBean, BaseViewHolder> mRichestClubAdapter;

    private RecyclerView mRvClub;


    /**
     * Pass 0 for newest clubs; because every check compares only against 0, any other value, for
     * example 1 or 5, gives the richest list.
     */
    public static NewestClubFragment newInstance(int i) {
        NewestClubFragment fragment = new NewestClubFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, i);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // requireArguments throws if the fragment was created without arguments, so it has to be
        // built through newInstance; if the key is absent, getInt returns 0 and the newest list is
        // shown.
        type = requireArguments().getInt(ARG_TYPE);
    }

    @Override
    protected void initView() {
        super.initView();
        mRvClub = findViewById(R.id.rv_club);
        if (type == 0) {
            initLatestRv();
        } else {
            initRichestRv();
        }
        // Runs after the adapter is attached, so the load callback finds a non-null adapter for
        // this type.
        getInfoClub(type);
    }

    private void initLatestRv() {
        LinearLayoutManager manager = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);
        mRvClub.setLayoutManager(manager);
        (mLatestClubAdapter = new BaseQuickAdapter<SearchClubItemBean, BaseViewHolder>(R.layout.app_item_search_club) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, SearchClubItemBean item) {
                ImageUtil.getInstance().loadRoundImage(requireContext(), item.getPortrait(), helper.getView(R.id.iv_avatar),
                        SizeUtils.dp2px(26), R.mipmap.app_default_club);
                // Each item is expected to carry red packet info; its count and reward are shown
                // with an "x" prefix, so a count of 5 displays as "x5".
                ImageUtil.getInstance().loadImage(requireContext(), item.getRedPacketInfo().getGiftIcon(), helper.getView(R.id.iv_gift), 0);
                helper.setText(R.id.tv_club_name, item.getName());
                helper.setText(R.id.tv_gift_num, "x" + item.getRedPacketInfo().getNum());
                helper.setText(R.id.tv_gift_diamond_num, "x" + item.getRedPacketInfo().getReward());
            }
        }).addChildClickViewIds(R.id.ll_club_item);
        // Fires only for views registered through addChildClickViewIds; position indexes the
        // adapter's current data list.
        mLatestClubAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.ll_club_item) {
                RouterUtil.getInstance().toClubHome(getActivity(), mLatestClubAdapter.getItem(position).getId());
            }
        });
        mRvClub.setAdapter(mLatestClubAdapter);
    }

    private void initRichestRv() {
        LinearLayoutManager manager = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);
        mRvClub.setLayoutManager(manager);
        (mRichestClubAdapter = new BaseQuickAdapter<SearchClubItemBean, BaseViewHolder>(R.layout.app_item_search_club) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, SearchClubItemBean item) {
                ImageUtil.getInstance().loadRoundImage(requireContext(), item.getPortrait(), helper.getView(R.id.iv_avatar),
                        SizeUtils.dp2px(26), R.mipmap.app_default_club);
                ImageUtil.getInstance().loadImage(requireContext(), item.getRedPacketInfo().getGiftIcon(), helper.getView(R.id.iv_gift), 0);
                helper.setText(R.id.tv_club_name, item.getName());
                helper.setText(R.id.tv_gift_num, "x" + item.getRedPacketInfo().getNum());
                helper.setText(R.id.tv_gift_diamond_num, "x" + item.getRedPacketInfo().getReward());
            }
        }).addChildClickViewIds(R.id.ll_club_item);
        mRichestClubAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.ll_club_item) {
                RouterUtil.getInstance().toClubHome(getActivity(), mRichestClubAdapter.getItem(position).getId());
            }
        });

        mRvClub.setAdapter(mRichestClubAdapter);
    }

    /**
     * The parameter shadows the field of the same name, and initView always passes in the field's
     * value.
     */
    private void getInfoClub(int type) {
        if (type == 0) {
            VoiceRepository.getInstance()
                    .getLatestClubs()
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(this::LoadLatestData, e -> CommonUtil.toastThrowable(requireContext(), e));
        } else {
            VoiceRepository.getInstance()
                    .getRichestClubs()
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(this::LoadRichestData, e -> CommonUtil.toastThrowable(requireContext(), e));
        }

    }

    /**
     * An empty list only installs the empty layout and leaves the existing data in place, while a
     * non-empty list replaces all rows.
     */
    private void LoadLatestData(List<SearchClubItemBean> latestClubItemBean) {
        if (latestClubItemBean.size() == 0) {
            mLatestClubAdapter.setEmptyView(R.layout.app_recyclerview_empty);
        } else {
            mLatestClubAdapter.setList(latestClubItemBean);
        }
    }

    /**
     * Same rule as LoadLatestData: an empty result shows the empty layout, and anything else
     * replaces the list.
     */
    private void LoadRichestData(List<SearchClubItemBean> richestClubItemBean) {
        if (richestClubItemBean.size() == 0) {
            mRichestClubAdapter.setEmptyView(R.layout.app_recyclerview_empty);
        } else {
            mRichestClubAdapter.setList(richestClubItemBean);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_fragment_newest_club;
    }
}
