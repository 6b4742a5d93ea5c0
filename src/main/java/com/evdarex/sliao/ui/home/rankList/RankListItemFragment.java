/*
 * Shows one leaderboard page: the top three entries in a header, the rest in a scrolling list, and
 * for some pages a small strip of yesterday's top avatars. The int flag passed to newInstance
 * picks everything. Its tens digit chooses the wealth (1x), charm (2x) or room (3x) ranking, and
 * its ones digit chooses the period index sent to VoiceRepository. initView builds the views and
 * then calls rankData, which starts the request. Each response rebuilds the shared bean lists on
 * the main thread, refills the adapter and then redraws the header through initHeaderUI and
 * initUser1.
 */
package com.evdarex.sliao.ui.home.rankList;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.home.rankList.bean.HomeRankListBean;
import com.evdarex.sliao.util.EnterRoomHelper;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.uikit.Fragment.BaseFragment;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SizeUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class RankListItemFragment extends BaseFragment {
    /**
     * Bundle key under which newInstance stores the flag and initView reads it back.
     */
    private static final String FLAG = "flag";
    private TextView userName1TV, userNum1TV, contribution2TV, contribution3TV;
    private ImageView userAvatar1IV, userAvatar2IV, userAvatar3IV;
    private RecyclerView rankRV;
    /**
     * Inflated separately in initView and attached to the adapter as its header view, so the
     * top-three views live inside the RecyclerView rather than in the fragment layout.
     */
    private View header;
    /**
     * Avatars of the yesterday strip, filled and made clickable only by yesTodayRankUI.
     */
    private ImageView yUserAvatar1IV, yUserAvatar2IV, yUserAvatar3IV;
    private BaseQuickAdapter<HomeRankListBean, BaseViewHolder> userAdapter;
    private LinearLayout yesterdayLL;
    /**
     * Entries ranked 4 and below; it backs the adapter and is indexed by the list's avatar click
     * handler for users as well as rooms.
     */
    private List<HomeRankListBean> roomRankListBeans = new ArrayList<>();
    /**
     * At most three entries (ranks 1 to 3); initHeaderUI's switch and the header click handlers
     * index into it by position.
     */
    private List<HomeRankListBean> headerRankListBeans = new ArrayList<>();
    /**
     * Rebuilt by the two yesterday requests and handed by reference to yesTodayRankUI, whose click
     * handlers read it later.
     */
    private List<HomeRankListBean> yesterdayRankListBeans = new ArrayList<>();
    private TextView userName3TV;
    private TextView userName2TV;
    private TextView userNum3TV;
    private TextView userNum2TV;
    /**
     * Expected values are 10–12, 20–22 and 30–32; any value of 30 or more is treated as a room
     * ranking throughout this class.
     */
    private int flag;
    private LinearLayout userLL;

    /**
     * The flag travels through the arguments Bundle so that the fragment gets the same value back
     * when the framework recreates it.
     */
    public static RankListItemFragment newInstance(int flag) {
        RankListItemFragment rankListItemFragment = new RankListItemFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(FLAG, flag);
        rankListItemFragment.setArguments(bundle);
        return rankListItemFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_fragment_rank_list_item;
    }

    /**
     * Order matters here: the flag must be read before rankData, and userAdapter must exist before
     * any response arrives, because the callbacks call setList on it.
     */
    @Override
    protected void initView() {
        super.initView();
        // Without arguments the flag stays 0, which matches no case in rankData, so no data is
        // requested and the page stays empty.
        if (getArguments() != null) {
            flag = getArguments().getInt(FLAG);
        }
        // Inflated with no parent, so its views are not part of the fragment hierarchy; the
        // findViewById calls below on the fragment therefore find the fragment's own views even
        // where IDs repeat.
        header = View.inflate(getContext(), R.layout.app_home_rank_list_header, null);
        userAvatar1IV = header.findViewById(R.id.iv_user_avatar1);
        userName1TV = header.findViewById(R.id.tv_user_name1);
        userNum1TV = header.findViewById(R.id.tv_user_num1);
        userLL = header.findViewById(R.id.ll_user);
        userAvatar2IV = header.findViewById(R.id.iv_user_avatar2);
        userName2TV = header.findViewById(R.id.tv_user_name2);
        userNum2TV = header.findViewById(R.id.tv_user_num2);
        contribution2TV = header.findViewById(R.id.tv_contribution2);
        userAvatar3IV = header.findViewById(R.id.iv_user_avatar3);
        userName3TV = header.findViewById(R.id.tv_user_name3);
        userNum3TV = header.findViewById(R.id.tv_user_num3);
        contribution3TV = header.findViewById(R.id.tv_contribution3);

        rankRV = findViewById(R.id.rv_rank);
        yesterdayLL = findViewById(R.id.ll_yesterday);
        // These reuse the header's avatar IDs but are looked up in the fragment layout, so they
        // are distinct views from userAvatar1IV–3IV.
        yUserAvatar1IV = findViewById(R.id.iv_user_avatar1);
        yUserAvatar2IV = findViewById(R.id.iv_user_avatar2);
        yUserAvatar3IV = findViewById(R.id.iv_user_avatar3);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rankRV.setLayoutManager(manager);
        (userAdapter = new BaseQuickAdapter<HomeRankListBean, BaseViewHolder>(R.layout.app_home_rank_list) {
            @Override
            protected void convert(BaseViewHolder holder, HomeRankListBean bean) {
                holder.setText(R.id.tv_rank_num, String.valueOf(bean.getRank()));
                // Rooms and users use different placeholder images while the cover loads or if it
                // fails.
                if (flag >= 30) {
                    ImageUtil.getInstance().loadImage(getContext(), bean.getCover(), holder.getView(R.id.iv_user_avatar), R.mipmap.app_home_type_moren, SizeUtils.dp2px(44), SizeUtils.dp2px(44));
                } else {
                    ImageUtil.getInstance().loadImage(getContext(), bean.getCover(), holder.getView(R.id.iv_user_avatar), R.mipmap.app_tx_moren, SizeUtils.dp2px(44), SizeUtils.dp2px(44));
                }
                holder.setText(R.id.tv_user_name, bean.getName());
                // For rows in this list num holds the gap to the entry ranked just above, not the
                // raw score (see getWealthListData).
                holder.setText(R.id.tv_contribution_num, String.valueOf(bean.getNum()));
            }
        }).addChildClickViewIds(R.id.iv_user_avatar);
        //Click  avatar
        userAdapter.setOnItemChildClickListener((baseQuickAdapter, view, i) -> {
            // Rooms open through enterRoom; users open their home page. Both use the id stored in
            // the bean.
            if (flag >= 30) {
                enterRoom(roomRankListBeans.get(i).getId());
            } else {
                RouterUtil.getInstance().toUserHomeActivity(getActivity(), roomRankListBeans.get(i).getId());
            }
        });
        rankRV.setAdapter(userAdapter);
        // Started last, after the adapter is attached, so a fast response never finds a null
        // adapter.
        rankData();
    }


    /**
     * Runs after every successful list response. It clears the texts left over from the previous
     * data, then fills only as many slots as there are entries, for example two entries fill slots
     * 1 and 2 and leave slot 3 blank.
     */
    private void initHeaderUI() {
        //重置状态
        userName1TV.setText("");
        userNum1TV.setText("");
        userName2TV.setText("");
        userNum2TV.setText("");
        userName3TV.setText("");
        userNum3TV.setText("");
        contribution2TV.setText("");
        contribution3TV.setText("");
        // Sizes above 3 cannot occur, because the response handlers stop adding to
        // headerRankListBeans at three entries.
        switch (headerRankListBeans.size()) {
            case 1:
                // Empty slots are disabled so that a tap on them does not reach the click
                // listeners below, which would index past the end of headerRankListBeans.
                userAvatar1IV.setEnabled(true);
                userAvatar2IV.setEnabled(false);
                userAvatar3IV.setEnabled(false);
                initUser1(1);
                break;
            case 2:
                userAvatar1IV.setEnabled(true);
                userAvatar2IV.setEnabled(true);
                userAvatar3IV.setEnabled(false);
                initUser1(1);
                initUser1(2);
                break;
            case 3:
                userAvatar1IV.setEnabled(true);
                userAvatar2IV.setEnabled(true);
                userAvatar3IV.setEnabled(true);
                initUser1(1);
                initUser1(2);
                initUser1(3);
                break;
            // With no entries the whole top-three block is hidden; initUser1 is what makes it
            // visible again on a later, non-empty response.
            case 0:
                userLL.setVisibility(View.GONE);
        }

        //Click  avatar的用户
        userAvatar1IV.setOnClickListener(v -> {
            // Reads the list when tapped, not when the listener is set, so it always uses the
            // latest response.
            if (flag >= 30) {
                enterRoom(headerRankListBeans.get(0).getId());
            } else {
                RouterUtil.getInstance().toUserHomeActivity(getActivity(), headerRankListBeans.get(0).getId());
            }
        });
        //Click  avatar的用户
        userAvatar2IV.setOnClickListener(v -> {
            if (flag >= 30) {
                enterRoom(headerRankListBeans.get(1).getId());
            } else {
                RouterUtil.getInstance().toUserHomeActivity(getActivity(), headerRankListBeans.get(1).getId());
            }
        });
        //Click  avatar的用户
        userAvatar3IV.setOnClickListener(v -> {
            if (flag >= 30) {
                enterRoom(headerRankListBeans.get(2).getId());
            } else {
                RouterUtil.getInstance().toUserHomeActivity(getActivity(), headerRankListBeans.get(2).getId());
            }
        });
        // Called on every refresh with the same header view object, after its contents are already
        // updated.
        userAdapter.setHeaderView(header);

    }

    /**
     * Fills one header slot, pos 1 to 3, from headerRankListBeans at index pos-1. The caller must
     * ensure that index exists. Slot 1 gets a 59dp avatar and slots 2 and 3 get 52dp ones.
     */
    private void initUser1(int pos) {
        userLL.setVisibility(View.VISIBLE);
        switch (pos) {
            case 1:
                if (flag >= 30) {
                    ImageUtil.getInstance().loadImage(requireContext(), headerRankListBeans.get(0).getCover(), userAvatar1IV, R.mipmap.app_home_type_moren, SizeUtils.dp2px(59), SizeUtils.dp2px(59));
                } else {
                    ImageUtil.getInstance().loadImage(requireContext(), headerRankListBeans.get(0).getCover(), userAvatar1IV, R.mipmap.app_tx_moren, SizeUtils.dp2px(59), SizeUtils.dp2px(59));
                }
                // Names longer than four characters are cut, e.g. "abcdefg" becomes "abcd..."; a
                // name of exactly four stays whole.
                userName1TV.setText(headerRankListBeans.get(0).getName().length() > 4 ? headerRankListBeans.get(0).getName().substring(0, 4) + "..." : headerRankListBeans.get(0).getName());
                // Slot 1 shows a period label instead of a number. The ones digit of the flag
                // picks it: 0 gives the today_star string, 1 the week_star string, 2 the
                // month_star string, in every category.
                switch (flag) {
                    case 12:
                    case 22:
                    case 32:
                        userNum1TV.setText(R.string.app_home_rank_list_month_star);
                        break;
                    case 10:
                    case 20:
                    case 30:
                        userNum1TV.setText(R.string.app_home_rank_list_today_star);
                        break;
                    case 11:
                    case 21:
                    case 31:
                        userNum1TV.setText(R.string.app_home_rank_list_week_star);
                        break;
                }
                break;
            case 2:
                if (flag >= 30) {
                    ImageUtil.getInstance().loadImage(requireContext(), headerRankListBeans.get(1).getCover(), userAvatar2IV, R.mipmap.app_home_type_moren, SizeUtils.dp2px(52), SizeUtils.dp2px(52));
                } else {
                    ImageUtil.getInstance().loadImage(requireContext(), headerRankListBeans.get(1).getCover(), userAvatar2IV, R.mipmap.app_tx_moren, SizeUtils.dp2px(52), SizeUtils.dp2px(52));
                }
                userName2TV.setText(headerRankListBeans.get(1).getName().length() > 4 ? headerRankListBeans.get(1).getName().substring(0, 4) + "..." : headerRankListBeans.get(1).getName());
                // Shows the gap to rank 1 computed in the response handler, labelled with the
                // app_home_rank_last_rank string.
                userNum2TV.setText(String.valueOf(headerRankListBeans.get(1).getNum()));
                contribution2TV.setText(R.string.app_home_rank_last_rank);
                break;
            case 3:
                if (flag >= 30) {
                    ImageUtil.getInstance().loadImage(requireContext(), headerRankListBeans.get(2).getCover(), userAvatar3IV, R.mipmap.app_home_type_moren, SizeUtils.dp2px(52), SizeUtils.dp2px(52));
                } else {
                    ImageUtil.getInstance().loadImage(requireContext(), headerRankListBeans.get(2).getCover(), userAvatar3IV, R.mipmap.app_tx_moren, SizeUtils.dp2px(52), SizeUtils.dp2px(52));
                }
                userName3TV.setText(headerRankListBeans.get(2).getName().length() > 4 ? headerRankListBeans.get(2).getName().substring(0, 4) + "..." : headerRankListBeans.get(2).getName());
                userNum3TV.setText(String.valueOf(headerRankListBeans.get(2).getNum()));
                contribution3TV.setText(R.string.app_home_rank_last_rank);
                break;
        }
    }

    /**
     * Maps the flag to one request. Only 10 and 20 also fetch yesterday's ranking, so the
     * yesterday strip appears only on those two pages.
     */
    private void rankData() {
        switch (flag) {
            case 10:
                getWealthListData(0);
                getYestodayWealthData();
                break;
            case 11:
                getWealthListData(1);
                break;
            case 12:
                getWealthListData(2);
                break;
            case 20:
                getCharmListData(0);
                getYestodayCharmData();
                break;
            case 21:
                getCharmListData(1);
                break;
            case 22:
                getCharmListData(2);
                break;
            case 30:
                getRoomListData(0);
                break;
            case 31:
                getRoomListData(1);
                break;
            case 32:
                getRoomListData(2);
                break;

        }
    }

    /**
     * Makes the strip visible even when beans is empty; in that case the avatars keep their layout
     * images and their taps do nothing.
     */
    private void yesTodayRankUI(List<HomeRankListBean> beans) {
        yesterdayLL.setVisibility(View.VISIBLE);
        yUserAvatar1IV.setOnClickListener(v -> {
            // Each listener checks the size first, because it may fire for an avatar that has no
            // entry.
            if (beans.size() > 0) {
                RouterUtil.getInstance().toUserHomeActivity(getActivity(), beans.get(0).getId());
            }
        });
        yUserAvatar2IV.setOnClickListener(v -> {
            if (beans.size() > 1) {
                RouterUtil.getInstance().toUserHomeActivity(getActivity(), beans.get(1).getId());
            }
        });
        yUserAvatar3IV.setOnClickListener(v -> {
            if (beans.size() > 2) {
                RouterUtil.getInstance().toUserHomeActivity(getActivity(), beans.get(2).getId());
            }
        });
        // Only the first three entries get an avatar; any further entries fall through the switch
        // and are ignored.
        for (int i = 0; i < beans.size(); i++) {
            switch (i) {
                case 0:
                    ImageUtil.getInstance().loadImage(requireContext(), beans.get(i).getCover(), yUserAvatar1IV, R.mipmap.app_tx_moren);
                    break;
                case 1:
                    ImageUtil.getInstance().loadImage(requireContext(), beans.get(i).getCover(), yUserAvatar2IV, R.mipmap.app_tx_moren);
                    break;
                case 2:
                    ImageUtil.getInstance().loadImage(requireContext(), beans.get(i).getCover(), yUserAvatar3IV, R.mipmap.app_tx_moren);
                    break;
            }
        }
    }


    /**
     * Fetches the wealth ranking for rankPos and splits it into the header's top three and the
     * list's remaining rows.
     */
    private void getWealthListData(int rankPos) {
        VoiceRepository.getInstance()
                .wealthRankList(rankPos)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(rankListBean -> {
                            // Both lists are cleared first so a repeated response replaces the old
                            // rows rather than appending to them.
                            headerRankListBeans.clear();
                            roomRankListBeans.clear();
                            for (int i = 0; i < rankListBean.getList().length; i++) {
                                // Caps the header at three entries; the loop below starts at index
                                // 3 for the rest.
                                if (i == 3) {
                                    break;
                                }
                                HomeRankListBean resultBean = new HomeRankListBean();
                                resultBean.setRank(i + 1);
                                resultBean.setCover(rankListBean.getList()[i].getUser().getPortrait());
                                resultBean.setId(rankListBean.getList()[i].getUser().getUserId());
                                resultBean.setName(rankListBean.getList()[i].getUser().getNickName());
                                // Rank 1 keeps its own score and each later entry stores the gap
                                // to the one above. Scores 500, 320, 300, 120 give 500, 180 and 20
                                // for the header and 180 for rank 4.
                                if (i != 0) {
                                    resultBean.setNum(rankListBean.getList()[i - 1].getNum() - rankListBean.getList()[i].getNum());
                                } else {
                                    resultBean.setNum(rankListBean.getList()[i].getNum());
                                }
                                headerRankListBeans.add(resultBean);
                            }
//                           more than 3
                            if (rankListBean.getList().length > 3) {
                                // Same mapping as above, except every row here has a predecessor,
                                // so num is always the gap to the entry above.
                                for (int i = 3; i < rankListBean.getList().length; i++) {
                                    HomeRankListBean resultBean = new HomeRankListBean();
                                    resultBean.setRank(i + 1);
                                    resultBean.setCover(rankListBean.getList()[i].getUser().getPortrait());
                                    resultBean.setId(rankListBean.getList()[i].getUser().getUserId());
                                    resultBean.setName(rankListBean.getList()[i].getUser().getNickName());
                                    resultBean.setNum(rankListBean.getList()[i - 1].getNum() - rankListBean.getList()[i].getNum());
                                    roomRankListBeans.add(resultBean);
                                }
                            }
                            // The list is set before the header is redrawn; initHeaderUI then
                            // reattaches the header to this adapter.
                            userAdapter.setList(roomRankListBeans);
                            initHeaderUI();
                        }, throwable -> {
                            // Any failure only shows a toast; the views keep whatever the previous
                            // successful response put there.
                            CommonUtil.toastThrowable(requireContext(), throwable);
                        }

                );
    }

    /**
     * Period index 3 is requested for the yesterday strip. Only cover, id and name are copied,
     * since the strip shows no rank or score.
     */
    private void getYestodayWealthData() {
        VoiceRepository.getInstance()
                .wealthRankList(3)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(rankListBean -> {
                            // Cleared in place because yesTodayRankUI's listeners keep a reference
                            // to this same list.
                            yesterdayRankListBeans.clear();
                            for (int i = 0; i < rankListBean.getList().length; i++) {
                                HomeRankListBean resultBean = new HomeRankListBean();
                                resultBean.setCover(rankListBean.getList()[i].getUser().getPortrait());
                                resultBean.setId(rankListBean.getList()[i].getUser().getUserId());
                                resultBean.setName(rankListBean.getList()[i].getUser().getNickName());
                                yesterdayRankListBeans.add(resultBean);
                            }
                            yesTodayRankUI(yesterdayRankListBeans);
                        }, throwable -> {
                            CommonUtil.toastThrowable(requireContext(), throwable);
                        }

                );
    }

    /**
     * Charm counterpart of getWealthListData. It uses the same top-three split and gap
     * calculation, with the data taken from charmRankList.
     */
    private void getCharmListData(int rankPos) {
        VoiceRepository.getInstance()
                .charmRankList(rankPos)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(rankListBean -> {
                            headerRankListBeans.clear();
                            roomRankListBeans.clear();
                            for (int i = 0; i < rankListBean.getList().length; i++) {
                                if (i == 3) {
                                    break;
                                }
                                HomeRankListBean resultBean = new HomeRankListBean();
                                resultBean.setRank(i + 1);
                                resultBean.setCover(rankListBean.getList()[i].getUser().getPortrait());
                                resultBean.setId(rankListBean.getList()[i].getUser().getUserId());
                                resultBean.setName(rankListBean.getList()[i].getUser().getNickName());
                                if (i != 0) {
                                    resultBean.setNum(rankListBean.getList()[i - 1].getNum() - rankListBean.getList()[i].getNum());
                                } else {
                                    resultBean.setNum(rankListBean.getList()[i].getNum());
                                }
                                headerRankListBeans.add(resultBean);
                            }
//                           more than 3
                            if (rankListBean.getList().length > 3) {
                                for (int i = 3; i < rankListBean.getList().length; i++) {
                                    HomeRankListBean resultBean = new HomeRankListBean();
                                    resultBean.setRank(i + 1);
                                    resultBean.setCover(rankListBean.getList()[i].getUser().getPortrait());
                                    resultBean.setId(rankListBean.getList()[i].getUser().getUserId());
                                    resultBean.setName(rankListBean.getList()[i].getUser().getNickName());
                                    resultBean.setNum(rankListBean.getList()[i - 1].getNum() - rankListBean.getList()[i].getNum());
                                    roomRankListBeans.add(resultBean);
                                }
                            }
                            userAdapter.setList(roomRankListBeans);
                            initHeaderUI();
                        }, throwable -> {
                            CommonUtil.toastThrowable(requireContext(), throwable);
                        }

                );
    }

    /**
     * Charm counterpart of getYestodayWealthData, also requesting period index 3.
     */
    private void getYestodayCharmData() {
        VoiceRepository.getInstance().charmRankList(3)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(rankListBean -> {
                            yesterdayRankListBeans.clear();
                            for (int i = 0; i < rankListBean.getList().length; i++) {
                                HomeRankListBean resultBean = new HomeRankListBean();
                                resultBean.setCover(rankListBean.getList()[i].getUser().getPortrait());
                                resultBean.setId(rankListBean.getList()[i].getUser().getUserId());
                                resultBean.setName(rankListBean.getList()[i].getUser().getNickName());
                                yesterdayRankListBeans.add(resultBean);
                            }
                            yesTodayRankUI(yesterdayRankListBeans);
                        }, throwable -> {
                            CommonUtil.toastThrowable(requireContext(), throwable);
                        }

                );
    }


    /**
     * 房间榜
     */
    private void getRoomListData(int rankPos) {
        // Same split and gap rules as the wealth ranking, but cover, id and name come from each
        // entry's room instead of its user.
        VoiceRepository.getInstance().roomRankList(rankPos)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(rankListBean -> {
                            headerRankListBeans.clear();
                            roomRankListBeans.clear();
                            for (int i = 0; i < rankListBean.getList().length; i++) {
                                if (i == 3) {
                                    break;
                                }
                                HomeRankListBean resultBean = new HomeRankListBean();
                                resultBean.setRank(i + 1);
                                resultBean.setCover(rankListBean.getList()[i].getRoom().getCover());
                                resultBean.setId(rankListBean.getList()[i].getRoom().getId());
                                resultBean.setName(rankListBean.getList()[i].getRoom().getName());
                                if (i != 0) {
                                    resultBean.setNum(rankListBean.getList()[i - 1].getNum() - rankListBean.getList()[i].getNum());
                                } else {
                                    resultBean.setNum(rankListBean.getList()[i].getNum());
                                }
                                headerRankListBeans.add(resultBean);
                            }
                            //           more than 3
                            if (rankListBean.getList().length > 3) {
                                for (int i = 3; i < rankListBean.getList().length; i++) {
                                    HomeRankListBean resultBean = new HomeRankListBean();
                                    resultBean.setRank(i + 1);
                                    resultBean.setCover(rankListBean.getList()[i].getRoom().getCover());
                                    resultBean.setId(rankListBean.getList()[i].getRoom().getId());
                                    resultBean.setName(rankListBean.getList()[i].getRoom().getName());
                                    resultBean.setNum(rankListBean.getList()[i - 1].getNum() - rankListBean.getList()[i].getNum());
                                    roomRankListBeans.add(resultBean);
                                }
                            }
                            userAdapter.setList(roomRankListBeans);
                            initHeaderUI();
                        }, throwable -> {
                            CommonUtil.toastThrowable(requireContext(), throwable);
                        }

                );
    }

    /**
     * Used for all room rankings. The room id comes from the tapped bean's id, and no extra
     * parameter is passed alongside it.
     */
    private void enterRoom(long roomId) {
        EnterRoomHelper.getInstance().enterRoom(roomId, null, requireActivity());
    }
}
