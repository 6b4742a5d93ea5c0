/*
 * Shows one game red packet: its sender, which gift and how many, who has claimed a share, and
 * whether the game is over. The packet summary arrives as a Parcelable in the intent and fills the
 * header at once. The packet id from the same intent drives one request for the receiver list,
 * which fills the list and the claimed count. Tapping the sender's avatar or a receiver's avatar
 * opens that user's home page. The ended notice appears when the packet has expired or when every
 * share has been claimed.
 */
package com.evdarex.sliao.ui.club.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.datacenter.repository.beans.AdventurePacketInfoBean;
import com.evdarex.datacenter.repository.beans.AdventurePacketReceiveInfoBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.user.UserHomeActivity;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SizeUtils;
import com.evdarex.uikit.util.ThrottleClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Objects;

/**
 * 游戏红包详情
 */
public class GameRedPacketDetailActivity extends BaseActivity {

    /**
     * Extra keys written by createBundle and read back in initBeforeView.
     */
    private static final String EXT_PACKETINFO_BEAN = "packetInfoBean";
    private static final String EXT_REDPACKED_ID = "redPackedId";
    /**
     * Id sent to getAdventurePacketReceiveInfo to fetch the receivers.
     */
    private long redPackedId;
    /**
     * Packet summary from the intent; the header, the sender avatar click and every list row read
     * its sender and gift.
     */
    private AdventurePacketInfoBean adventurePacketInfoBean;
    private ImageView mIvRedAvatar;
    private TextView mTvRedName;
    private TextView mTvRedDesc;
    private LinearLayout mLlRedGiftDetails;
    private ImageView mIvRedGiftIcon;
    private TextView mTvRedGiftName;
    private TextView mTvRedGiftNum;
    private TextView mTvReceiveNum;
    private RecyclerView mRvReceive;
    private CustomActionBar mActionbar;
    private TextView mTvRedPacketPrompt;

    /**
     * Created in initRv and filled by getInfo once the response arrives.
     */
    private BaseQuickAdapter<AdventurePacketReceiveInfoBean.ReceiverBean, BaseViewHolder> mFansFollowAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_red_packet_detail;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    /**
     * The caller must supply both values: the bean drives the header and rows, and the id drives
     * the receiver request.
     */
    public static Bundle createBundle(AdventurePacketInfoBean packetInfoBean, long redPackedId) {
        Bundle args = new Bundle();
        args.putParcelable(EXT_PACKETINFO_BEAN,packetInfoBean);
        args.putLong(EXT_REDPACKED_ID, redPackedId);
        return args;
    }

    @Override
    protected void initBeforeView(@Nullable Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // requireNonNull throws if the intent has no extras. Bundle.getParcelable returns null for
        // a missing key, and initAfterView would then fail on getSender.
        adventurePacketInfoBean = Objects.requireNonNull(getIntent().getExtras()).getParcelable(EXT_PACKETINFO_BEAN);
        redPackedId = Objects.requireNonNull(getIntent().getExtras()).getLong(EXT_REDPACKED_ID);
    }


    @Override
    protected void initView() {
        super.initView();
        mActionbar = (CustomActionBar) findViewById(R.id.actionbar);
        mIvRedAvatar = (ImageView) findViewById(R.id.iv_red_avatar);
        mTvRedName = (TextView) findViewById(R.id.tv_red_name);
        mTvRedDesc = (TextView) findViewById(R.id.tv_red_desc);
        mLlRedGiftDetails = (LinearLayout) findViewById(R.id.ll_red_gift_details);
        mIvRedGiftIcon = (ImageView) findViewById(R.id.iv_red_gift_icon);
        mTvRedGiftName = (TextView) findViewById(R.id.tv_red_gift_name);
        mTvRedGiftNum = (TextView) findViewById(R.id.tv_red_gift_num);
        mTvReceiveNum = (TextView) findViewById(R.id.tv_receive_num);
        mRvReceive = (RecyclerView) findViewById(R.id.rv_receive);
        mTvRedPacketPrompt = findViewById(R.id.tv_red_packet_prompt);
        mActionbar.setStyle(getString(R.string.app_game_red_packet_detail));
        // The sender's user id comes from the intent bean, so this click works before the receiver
        // request returns.
        mIvRedAvatar.setOnClickListener((ThrottleClickListener) view -> {
            Intent intent = new Intent(GameRedPacketDetailActivity.this, UserHomeActivity.class);
            intent.putExtras(UserHomeActivity.createBundle(adventurePacketInfoBean.getSender().getUserId()));
            startActivity(intent);
        });
    }

    @Override
    protected void initAfterView() {
        super.initAfterView();
        TUser sender = adventurePacketInfoBean.getSender();
        ImageUtil.getInstance().loadRoundImage(this,sender.getPortrait(),mIvRedAvatar, SizeUtils.dp2px(26),R.mipmap.app_tx_moren);

        mTvRedDesc.setText("发起的冒险游戏");
        mTvRedName.setText(sender.getNickName());
        ImageUtil.getInstance().loadImage(this,adventurePacketInfoBean.getGift().getGift().getIcon(),mIvRedGiftIcon,R.mipmap.app_today_star_moren);
        // Gift count with an x prefix, e.g. 5 becomes "x5".
        mTvRedGiftNum.setText("x" + adventurePacketInfoBean.getGift().getNum());
        mTvRedGiftName.setText(adventurePacketInfoBean.getGift().getGift().getName());
        //红包结束 人未及时抽取  游戏结束
        if (adventurePacketInfoBean.getIsExpire()) {
            mTvRedPacketPrompt.setText("游戏已结束");
            mTvRedPacketPrompt.setVisibility(View.VISIBLE);
        }else {
            // Hidden for now; getInfo may still show it once every share is claimed.
            mTvRedPacketPrompt.setVisibility(View.GONE);
        }

        // initRv runs first, so the adapter exists before getInfo can deliver any response into
        // it.
        initRv();
        getInfo();
    }

    private void getInfo() {
        // The response is handled on the main thread, and AutoDispose drops it once this
        // activity's lifecycle ends. On error only a toast appears and the list stays empty.
        VoiceRepository.getInstance().getAdventurePacketReceiveInfo(redPackedId)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(
                        response -> {
                            // setList replaces the rows with this response's receivers.
                            mFansFollowAdapter.setList(response.getReceivers());
                            // Claimed count over total shares, e.g. 2 receivers of 5 shows
                            // "已领取2/5".
                            mTvReceiveNum.setText("已领取" + response.getReceivers().size() + "/" + response.getNum());
                            // 说明已抽取完成
                            if (response.getReceivers().size() == response.getNum()) {
                                // E.g. 5 receivers of 5 shows the notice. Nothing here hides it,
                                // so a notice already shown for an expired packet stays.
                                mTvRedPacketPrompt.setText("游戏已结束");
                                mTvRedPacketPrompt.setVisibility(View.VISIBLE);
                            }
                        },
                        e -> CommonUtil.toastThrowable(this, e)
                );
    }

    private void initRv() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRvReceive.setLayoutManager(layoutManager);
        // One row per receiver, laid out from app_item_receive.
        mFansFollowAdapter = new BaseQuickAdapter<AdventurePacketReceiveInfoBean.ReceiverBean, BaseViewHolder>(R.layout.app_item_receive) {

            @Override
            protected void convert(@NonNull BaseViewHolder holder, AdventurePacketReceiveInfoBean.ReceiverBean item) {
                ImageUtil.getInstance().loadRoundImage(GameRedPacketDetailActivity.this,item.getUser().getPortrait(),holder.getView(R.id.iv_user_header), SizeUtils.dp2px(26),R.mipmap.app_tx_moren);
                holder.setText(R.id.tv_user_name, item.getUser().getNickName());
                // getTime is formatted as epoch milliseconds using the year-month-day hour:minute
                // pattern.
                holder.setText(R.id.tv_time, TimeUtils.millis2String(item.getTime(), "yyyy-MM-dd HH:mm"));
                // Icon and name come from the packet's gift and are the same in every row; only
                // the count differs per receiver.
                ImageUtil.getInstance().loadImage(GameRedPacketDetailActivity.this,adventurePacketInfoBean.getGift().getGift().getIcon(),holder.getView(R.id.iv_item_red_gift_icon),R.mipmap.app_today_star_moren);
                holder.setText(R.id.tv_item_red_gift_num, "x" + item.getNum());
                holder.setText(R.id.tv_item_red_gift_name, adventurePacketInfoBean.getGift().getGift().getName());
                // The null check comes first, so the comparisons below never unbox null. Ranks 1
                // to 3 show a badge. Other values hide the badge view.
                if (item.getPunishRank() == null) {
                    holder.setGone(R.id.iv_punish_rank, true);
                }else {
                    if (item.getPunishRank() == 1) {
                        holder.setGone(R.id.iv_punish_rank, false);
                        holder.setImageResource(R.id.iv_punish_rank, R.mipmap.app_game_no_1);
                    } else if (item.getPunishRank() == 2) {
                        holder.setGone(R.id.iv_punish_rank, false);
                        holder.setImageResource(R.id.iv_punish_rank, R.mipmap.app_game_no_2);
                    } else if (item.getPunishRank() == 3) {
                        holder.setGone(R.id.iv_punish_rank, false);
                        holder.setImageResource(R.id.iv_punish_rank, R.mipmap.app_game_no_3);
                    } else {
                        holder.setGone(R.id.iv_punish_rank, true);
                    }
                }
            }
        };
        // Registering the avatar id is what makes the child click listener below fire for it.
        mFansFollowAdapter.addChildClickViewIds(R.id.iv_user_header);
        mFansFollowAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.iv_user_header) {
                Intent intent = new Intent(GameRedPacketDetailActivity.this, UserHomeActivity.class);
                // position is the adapter position, so getItem returns the receiver whose avatar
                // was tapped.
                intent.putExtras(UserHomeActivity.createBundle(mFansFollowAdapter.getItem(position).getUser().getUserId()));
                startActivity(intent);
            }
        });
        mRvReceive.setAdapter(mFansFollowAdapter);
    }
}
