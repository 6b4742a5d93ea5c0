/*
 * Shows the user's club tab: depending on whether ClubListManager's cached list is empty, it
 * displays either an empty-state panel or the club list, and it routes taps to the join, message,
 * create and chat screens. The fragment listens to the ClubListManager singleton from onCreate to
 * onDestroy and asks it to refresh on every onResume, so each result repaints the view in
 * onClubListChanged. The message red dot starts from NotifyRepository's unread count in initView,
 * and event-bus events then keep it current while the view exists. Creating a club first fetches
 * the creation quota and continues only while the created count is below the total.
 */
package com.evdarex.sliao.ui.club;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.event.ClubApplyUnreadNumChangedEvent;
import com.evdarex.datacenter.http.modules.base.base.common.beans.config.ConfigBean;
import com.evdarex.datacenter.http.modules.business.voice.im.club.beans.CreateCountBean;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.NotifyRepository;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.club.home.widget.clubllist.ClubInfo;
import com.evdarex.sliao.ui.club.home.widget.clubllist.ClubListLayout;
import com.evdarex.sliao.ui.club.home.widget.clubllist.ClubListManager;
import com.evdarex.sliao.ui.widget.ArrowPopup;
import com.evdarex.sliao.ui.widget.BlackCustomDialog;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.sliao.util.SpannableStringUtile;
import com.evdarex.uikit.Fragment.BaseFragment;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ThrottleClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import razerdp.basepopup.BasePopupWindow;

/**
 * 俱乐部
 */
public class ClubFragment extends BaseFragment implements ThrottleClickListener,ClubListManager.ClubListManagerListener,ClubListLayout.ClubListLayoutListener {
    private ImageView mIvClubMore;//更多
    private ImageView mIvClubMessage;//消息
    private Button mBtnJoinClub;//加入俱乐部
    private TextView mTVCreateClub;//创建
    private LinearLayout mLlHasNoClub;
    private ClubListLayout mCLLClubList;
    private LinearLayout mCreateClubLL;
    private View mVwMessageNotice;

    public static ClubFragment newInstance() {
        return new ClubFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeListener in onDestroy, so this callback registration follows the
        // fragment's lifetime, not the view's.
        ClubListManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ClubListManager.getInstance().removeListener(this);
    }

    @Override
    protected View getStatusBar() {
        return findViewById(R.id.vw_status);
    }

    @Override
    protected void initView() {
        super.initView();

        mIvClubMore = findViewById(R.id.iv_club_more);
        mIvClubMessage = findViewById(R.id.iv_club_message);
        mBtnJoinClub = findViewById(R.id.btn_join_club);
        mTVCreateClub = findViewById(R.id.tv_create_club);
        mLlHasNoClub = findViewById(R.id.ll_has_no_club);
        mCLLClubList = findViewById(R.id.cll_club_list);
        mCreateClubLL = findViewById(R.id.ll_create_club);
        mVwMessageNotice = findViewById(R.id.vw_message_notice);

        mIvClubMore.setOnClickListener(this);
        mIvClubMessage.setOnClickListener(this);
        mBtnJoinClub.setOnClickListener(this);
        // The create text view gets no listener of its own; taps on it reach onThrottleClick
        // through this container's id.
        mCreateClubLL.setOnClickListener(this);

        mCLLClubList.addListener(this);

        //加色
        SpannableStringUtile.textGradients(mTVCreateClub, Color.parseColor("#FF9EF2"), Color.parseColor("#675CFF"));
        //设置有无俱乐部时候显示的页面
        updateClubListView(ClubListManager.getInstance().getClubList().isEmpty());
        //是否有红点
        if(NotifyRepository.getInstance().getClubApplyUnreadNum()>0)
        {
            // This only turns the dot on; hiding it when the count falls to zero is left to
            // onClubApplyUnreadNumChanged.
            mVwMessageNotice.setVisibility(View.VISIBLE);
        }
        // Registered only after the views are bound, because the subscriber writes
        // mVwMessageNotice; onDestroyView unregisters it to match the view's lifetime.
        NotifyRepository.getInstance().getEventBus().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NotifyRepository.getInstance().getEventBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh result is not returned here; it comes back asynchronously through
        // onClubListChanged.
        ClubListManager.getInstance().refreshClubListSimple();
    }

    @Override
    public void onClubListChanged(List<ClubInfo> clubList) {
        //设置有无俱乐部时候显示的页面
        updateClubListView(clubList.isEmpty());
    }

    @Override
    public void onItemClick(ClubInfo info, int pos) {
        //跳转到俱乐部聊天界面
        RouterUtil.getInstance().toClubChat(getActivity(),info.getId(),info.getImId(),info.getName());
    }

    @Override
    public void onThrottleClick(View v) {
        // Ids not listed here are ignored; both this create entry and the popup's create option
        // lead to checkCreateCount.
        switch (v.getId()){
            case R.id.iv_club_more://更多
                showPop(v);
                break;
            case R.id.iv_club_message://消息
                RouterUtil.getInstance().toClubMessage(getActivity());
                break;
            case R.id.btn_join_club://加入俱乐部
                RouterUtil.getInstance().toClubSearch(getActivity());
                break;
            case R.id.ll_create_club:
                checkCreateCount();
                break;
        }
    }

    /**
     * Exactly one of the empty panel and the list is visible: true shows the panel and hides the
     * list, false does the reverse.
     */
    private void updateClubListView(boolean hasNoClub){
        if(hasNoClub){
            mLlHasNoClub.setVisibility(View.VISIBLE);
            mCLLClubList.setVisibility(View.GONE);
        }else{
            mLlHasNoClub.setVisibility(View.GONE);
            mCLLClubList.setVisibility(View.VISIBLE);
        }
    }

    private void showPop(View v){
        // A new popup is built on each tap; its join and create options repeat the actions of the
        // join button and the create row.
        ArrowPopup popup = new ArrowPopup(requireContext());
        popup.setListener(new ArrowPopup.ArrowListener() {
            @Override
            public void onJoin() {
                RouterUtil.getInstance().toClubSearch(requireActivity());
            }

            @Override
            public void onCreate() {
                checkCreateCount();
            }
        });
        popup.setBlurBackgroundEnable(false);
        // Anchors the popup below the tapped more icon, centred horizontally on it.
        popup.setPopupGravity(BasePopupWindow.GravityMode.RELATIVE_TO_ANCHOR, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        popup.showPopupWindow(v);
    }

    private void checkCreateCount(){
        // The quota result is handled on the main thread, and AutoDispose tied to this fragment's
        // lifecycle disposes the request when the lifecycle scope ends.
        VoiceRepository.getInstance()
                .getClubCreateCount()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::checkCreateCountSuccess, this::checkCreateCountFail);
    }

    private void checkCreateCountSuccess(CreateCountBean createCountBean) {
        // Example: with 2 created and a total of 3, 2 < 3, so creation opens; with 3 created and a
        // total of 3, the limit dialog appears instead.
        if(createCountBean.getCreated() < createCountBean.getTotal()) {
            RouterUtil.getInstance().toClubCreate(requireActivity());
        }else{
            createError();
        }
    }

    private void checkCreateCountFail(Throwable throwable){
        CommonUtil.toastThrowable(getContext(), throwable);
    }

    private void createError() {
        // Shown when the quota is used up: the cancel button opens the level explanation and the
        // confirm button opens recharge, and both dismiss the dialog first.
        BlackCustomDialog dialog = new BlackCustomDialog(requireContext());
        dialog.setTitleText(getString(R.string.app_club_lv_short));
        dialog.setContentText(getString(R.string.app_club_lv_content));
        dialog.setCancelText(getString(R.string.app_club_about));
        dialog.setConfirmText(getString(R.string.app_club_recharge));
        dialog.setListener(new BlackCustomDialog.CacheDialogListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
                //俱乐部等级说明
                ConfigBean configBean = CommonRepository.getInstance().getApiConfigFromLocal();
                // The explanation URL comes from the locally cached API config; if it is empty,
                // the cancel button only dismisses the dialog.
                if(!TextUtils.isEmpty(configBean.getLevelExplain())){
                    RouterUtil.getInstance().toWeb(getActivity(), configBean.getLevelExplain(), "等级说明");
                }
            }

            @Override
            public void onConfirm() {
                dialog.dismiss();
                //跳转到充值
                RouterUtil.getInstance().toMineRecharge(requireActivity());
            }
        });
        dialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClubApplyUnreadNumChanged(ClubApplyUnreadNumChangedEvent e){
        // Delivered on the main thread: a count above zero shows the dot, and zero or below hides
        // it.
        if(e.getNum() > 0){
            mVwMessageNotice.setVisibility(View.VISIBLE);
        }else{
            mVwMessageNotice.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_fragment_club;
    }
}
