/*
 * Displays one club's home page for the club id passed in the intent extras: it loads the group
 * details and fills the banner, the name and description, the owner's profile and levels, the
 * red-packet gift and a five-column member preview. Whether the current user belongs to the group
 * is queried separately after rendering, to decide between the private-mode view and the join bar.
 * The user's own profile and the group details load independently, and the member-count click does
 * nothing until both are set. Every Rx subscription is observed on the main thread and disposed
 * with the activity lifecycle.
 */
package com.evdarex.sliao.ui.club;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.base.Optional;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.repository.IMRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.datacenter.repository.beans.GroupDetailBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.widget.PullToZoomScrollView;
import com.evdarex.sliao.util.NumToNumImageUtile;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SizeUtils;
import com.evdarex.uikit.util.ThrottleClickListener;

import es.dmoral.toasty.Toasty;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 俱乐部主页
 */
public class ClubHomeActivity extends BaseActivity implements ThrottleClickListener {
    //intent ext key
    private static final String EXT_CLUB_ID = "clubId";//群组Id
    //顶部
    private ImageView mIvTop,mIvBack,mIvClubElderAvatar,mIvClubElderCharmLv,
            mIvClubElderWealthLv,mIvRedGiftIcon,mIvPrivacy;
    private Button mBtnJoinClub;
    private TextView mTvClubName,mTvClubDesc,mTvClubElderName,mTvRedGiftNum,mTvDiamondNum,
            mTvClubMemberNum,mTvPrivacy;
    private LinearLayout mLlBottom ,mLlClubMemberNum;
    private RecyclerView mRvMember;
    private PullToZoomScrollView mPzsScroll;
    private BaseQuickAdapter<TUser, BaseViewHolder> mMemberAdapter;
    /**
     * Read once from the intent in initBeforeView and used for every group query and for the
     * member screen.
     */
    private long clubId ; //群组Id
    private GroupDetailBean groupDetailBean;
    private long ownerUserId;//会长userId
    private TUser self;
    /**
     * Role code handed to the member screen; it is set only in the member-count click and keeps
     * its last value between clicks.
     */
    private int type = 0;//0 不做处理 1 管理  2会长

    /**
     * Callers put this bundle into the launch intent's extras; initBeforeView reads it back with
     * the same key.
     */
    public static Bundle createBundle(long clubId) {
        Bundle ext = new Bundle();
        ext.putLong(EXT_CLUB_ID, clubId);
        return ext;
    }

    @Override
    protected void initBeforeView(@Nullable Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // requireNonNull throws if the intent has no extras at all; an extras bundle without this
        // key gives 0, Bundle.getLong's default.
        clubId = Objects.requireNonNull(getIntent().getExtras()).getLong(EXT_CLUB_ID);
    }

    @Override
    protected void initView() {
        super.initView();
        mIvTop = findViewById(R.id.iv_top);
        mIvBack = findViewById(R.id.iv_back);
        mTvClubName = findViewById(R.id.tv_club_name);
        mTvClubDesc = findViewById(R.id.tv_club_desc);
        mIvClubElderAvatar = findViewById(R.id.iv_club_elder_avatar);
        mTvClubElderName = findViewById(R.id.tv_club_elder_name);
        mIvClubElderWealthLv = findViewById(R.id.iv_club_elder_wealth_lv);
        mIvClubElderCharmLv = findViewById(R.id.iv_club_elder_charm_lv);
        mIvRedGiftIcon = findViewById(R.id.iv_red_gift_icon);
        mTvRedGiftNum = findViewById(R.id.tv_red_gift_num);
        mTvDiamondNum = findViewById(R.id.tv_diamond_num);
        mLlClubMemberNum = findViewById(R.id.ll_club_member_num);
        mTvClubMemberNum = findViewById(R.id.tv_club_member_num);
        mRvMember = findViewById(R.id.rv_member);
        mLlBottom = findViewById(R.id.ll_bottom);
        mBtnJoinClub = findViewById(R.id.btn_join_club);
        mTvPrivacy = findViewById(R.id.tv_privacy);
        mIvPrivacy = findViewById(R.id.iv_privacy);
        mPzsScroll = findViewById(R.id.pzs_scroll);
        mIvBack.setOnClickListener(this);
        mLlClubMemberNum.setOnClickListener(this);
        mIvClubElderAvatar.setOnClickListener(this);
        mBtnJoinClub.setOnClickListener(this);
        // The zoomable header height is set to 220dp, converted to pixels for the current screen
        // density.
        mPzsScroll.setTopViewHeight(SizeUtils.dp2px(220));
    }

    @Override
    protected void initAfterView() {
        super.initAfterView();
        // The user's own profile is only stored here; it is read later by the member-count click,
        // which waits until it is non-null.
        SelfRepository.getInstance().getSelfUserInfoPreferLocal()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(user->{
                    this.self = user;
                }, throwable->{
                    CommonUtil.toastThrowable(this, throwable);
                });


        // initRv creates mMemberAdapter, which renderingView fills, so it runs before the details
        // request is made.
        initRv();//初始化rv
        getGroupDetail();//获取群详情
    }
    //获取群详情
    private void getGroupDetail(){
        IMRepository.getInstance().getGroupDetail(clubId).observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::renderingView, err->CommonUtil.toastThrowable(this, err));
    }

    //渲染界面
    private void renderingView(GroupDetailBean groupDetailBean) {
        this.groupDetailBean = groupDetailBean;
        //设置banner
        ImageUtil.getInstance().loadImage(this,groupDetailBean.getGroupPic(),mIvTop,R.mipmap.app_tx_moren);
        //设置群名称
        mTvClubName.setText(groupDetailBean.getGroupName());
        //设置群描述
        mTvClubDesc.setText(groupDetailBean.getDesc());
        //设置群主头像
        TUser family_elder = groupDetailBean.getOwner();
        // Stored for the owner-avatar click; until the details load, it keeps its default of 0.
        ownerUserId = family_elder.getUserId();
        ImageUtil.getInstance().loadRoundImage(this,family_elder.getPortrait(),mIvClubElderAvatar, SizeUtils.dp2px(22.0f),R.mipmap.app_tx_moren);
        mTvClubElderName.setText(family_elder.getNickName());//群主名称
        //群主魅力等级
        ImageUtil.getInstance().loadImageLocal(this, NumToNumImageUtile.getInstance().getCharmLevelIcon(family_elder.getCharmLvl()),mIvClubElderCharmLv);
        //群主财富等级
        ImageUtil.getInstance().loadImageLocal(this, NumToNumImageUtile.getInstance().getWealthLevelIcon(family_elder.getLevel()),mIvClubElderWealthLv);
        //红包礼物icon
        ImageUtil.getInstance().loadImage(this,groupDetailBean.getPacket().getGiftIcon(),mIvRedGiftIcon,0);
        //设置红包礼物描述
        mTvRedGiftNum.setText(groupDetailBean.getPacket().getGiftName()+"x"+groupDetailBean.getPacket().getGiftNum());
        //设置红包额
        mTvDiamondNum.setText("x"+ CommonUtil.formatPrice(groupDetailBean.getPacket().getReward()));

        List<TUser>members = groupDetailBean.getMembers();//群成员

        //不在群里且群是私有，不显示群成员,显示私有标识
        IMRepository.getInstance().isInGroup(clubId).observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(group->{
                    if(!group&&groupDetailBean.isPrivateMode()){
                        mIvPrivacy.setVisibility(View.GONE);
                        mTvPrivacy.setVisibility(View.VISIBLE);
                        mRvMember.setVisibility(View.GONE);
                        //禁止群成员入口点击
                        mLlClubMemberNum.setClickable(false);
                        //隐藏群成员数
                        mTvClubMemberNum.setVisibility(View.GONE);
                    }
                },err->CommonUtil.toastThrowable(this, err));

        //设置群成员数量
        mTvClubMemberNum.setText(String.valueOf(groupDetailBean.getMemberNum()));
        // Example: with 8 members, subList(0,5) shows indices 0 to 4, which fills exactly one row
        // of the five-column grid; a list of 5 or fewer is shown whole.
        if (members.size()>5){//如果集合大于5，
            mMemberAdapter.setList(members.subList(0,5));//截取0，4 之间的元素
        }else {
            mMemberAdapter.setList(members);//小于等于直接填入rv
        }
        //不在群里面
        IMRepository.getInstance().isInGroup(clubId).observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(group->{
                    if(!group){
                        mLlBottom.setVisibility(View.VISIBLE);
                    }
                },err->CommonUtil.toastThrowable(this, err));
    }
    //初始化rv(填入群成员)
    private void initRv(){
        GridLayoutManager gridLayoutManager  = new GridLayoutManager(this,5);
        mRvMember.setLayoutManager(gridLayoutManager);
        (mMemberAdapter = new BaseQuickAdapter<TUser, BaseViewHolder>(R.layout.app_item_family_details_members) {
            @Override
            protected void convert(BaseViewHolder holder, TUser member) {
                ImageUtil.getInstance().loadRoundImage(ClubHomeActivity.this,member.getPortrait(),holder.getView(R.id.iv_member_avatar),SizeUtils.dp2px(22.0f),R.mipmap.app_tx_moren);
                holder.setText(R.id.tv_member_name,member.getNickName());//群成员名称
            }
        }).addChildClickViewIds(R.id.ll_family_member);
        mMemberAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()){
                case R.id.ll_family_member://点击头像区域
                    // position indexes the adapter's data, which is the preview list of at most
                    // five members.
                    RouterUtil.getInstance().toUserHomeActivity(this,mMemberAdapter.getData().get(position).getUserId());
                    break;
            }
        });
        mRvMember.setAdapter(mMemberAdapter);
    }

    @Override
    public void onThrottleClick(View v) {
        switch (v.getId()){
            case R.id.iv_back://返回
                finish();
                break;
            case R.id.iv_club_elder_avatar://群主
                RouterUtil.getInstance().toUserHomeActivity(this,ownerUserId);
                break;
            case R.id.ll_club_member_num://群成员
                // Either request may still be pending, so the tap is ignored until both the group
                // details and the user's own profile have arrived.
                if (groupDetailBean == null || self == null) {
                    break;
                }
                // The owner gets 2; otherwise a scan of managerIds sets 1 on any match, and when
                // nothing matches, type keeps its previous value.
                if(groupDetailBean.getOwner().getUserId() == self.getUserId()){
                    // 自己是群主
                    type = 2;
                }else {//遍历，自己是不是管理员
                    for (int i=0;i<groupDetailBean.getManagerIds().length;i++){
                        if (groupDetailBean.getManagerIds()[i] == self.getUserId()){
                            type = 1;
                        }
                    }
                }
                //进入群成员界面
                RouterUtil.getInstance().toClubMembers(this ,0,new ArrayList<>(groupDetailBean.getMembers()),self.getUserId(),clubId,type,groupDetailBean.getManagerIds());
                break;
            case R.id.btn_join_club://加入俱乐部
                joinClub();
                break;
        }
    }
    //加入俱乐部
    private void joinClub(){
        // Sends a join request for the loaded group with an empty message; success shows only a
        // toast, and the page is not reloaded.
        VoiceRepository.getInstance().applyClub(groupDetailBean.getGroupId(),"")
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::joinClubSuccess,this::joinClubFail);
    }
    //申请成功
    private void joinClubSuccess(Optional optional){
        Toasty.normal(this, R.string.app_club_home_apply_success).show();
    }
    //申请失败
    private void joinClubFail(Throwable throwable){
        CommonUtil.toastThrowable(this, throwable);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_club_home;
    }

    @Override
    protected int getStatusBarId() {
        return 0;
    }
}
