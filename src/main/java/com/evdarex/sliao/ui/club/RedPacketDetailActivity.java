/*
 * Shows the details of a club red packet: who sent it, its blessing text, the gift, whether the
 * viewer should see a prompt, and who has received a share. A caller packs the packet bean and its
 * ID with createBundle, and initBeforeView unpacks them from the intent extras. initView binds the
 * views. initAfterView then fills the header from the bean, checkSender sets the prompt once the
 * current user is known, initRv builds the receivers adapter, and getInfo loads the receivers by
 * ID. initRv must run before getInfo because the load callback writes into that adapter. Tapping
 * either the sender's avatar or a receiver's avatar opens that user's home page.
 */
package com.evdarex.sliao.ui.club;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.voice.im.club.beans.PacketReceiveInfoBean;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.datacenter.repository.beans.PacketInfoBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SizeUtils;
import com.evdarex.uikit.util.ThrottleClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Objects;

/**
 * Desc 红包详情
 */
public class RedPacketDetailActivity extends BaseActivity {

    /**
     * Extra keys shared by createBundle and initBeforeView; changing one side without the other
     * leaves the fields null or 0.
     */
    private static final String EXT_PACKET_INFO_BEAN = "packetInfoBean";
    private static final String EXT_RED_PACKET_ID = "redPackedId";

    private CustomActionBar mActionbar;
    private ImageView mIvRedAvatar;
    private TextView mTvRedName;
    private TextView mTvRedDesc;
    private ImageView mIvRedGiftIcon;
    private TextView mTvRedGiftName;
    private TextView mTvRedGiftNum;
    private TextView mTvReceiveNum;
    private RecyclerView mRvReceive;
    /**
     * Holds the receiver rows; only getInfo fills it, replacing the whole list each time.
     */
    private BaseQuickAdapter<PacketReceiveInfoBean.ReceiverBean, BaseViewHolder> mFansFollowAdapter;
    private TextView mTvRedPacketPrompt;

    /**
     * Snapshot passed in by the caller; the header and the gift icon and name on every row come
     * from it rather than from the server response.
     */
    private PacketInfoBean packetInfoBean;
    /**
     * ID sent to the server in getInfo to fetch the list of receivers.
     */
    private long redPacketId;

    /**
     * The returned Bundle is meant as this activity's intent extras, since initBeforeView reads
     * the same keys from getIntent().getExtras().
     */
    public static Bundle createBundle(PacketInfoBean packetInfoBean, long redPacketId) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXT_PACKET_INFO_BEAN, packetInfoBean);
        bundle.putLong(EXT_RED_PACKET_ID, redPacketId);
        return bundle;
    }

    @Override
    protected void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // requireNonNull throws a NullPointerException if the activity was started with no extras
        // at all.
        packetInfoBean = Objects.requireNonNull(getIntent().getExtras()).getParcelable(EXT_PACKET_INFO_BEAN);
        redPacketId = Objects.requireNonNull(getIntent().getExtras()).getLong(EXT_RED_PACKET_ID);
    }

    @Override
    protected void initView() {
        super.initView();
        mActionbar = findViewById(R.id.actionbar);
        mIvRedAvatar = findViewById(R.id.iv_red_avatar);
        mTvRedName = findViewById(R.id.tv_red_name);
        mTvRedDesc = findViewById(R.id.tv_red_desc);
        mIvRedGiftIcon = findViewById(R.id.iv_red_gift_icon);
        mTvRedGiftName = findViewById(R.id.tv_red_gift_name);
        mTvRedGiftNum = findViewById(R.id.tv_red_gift_num);
        mTvReceiveNum = findViewById(R.id.tv_receive_num);
        mRvReceive = findViewById(R.id.rv_receive);
        mTvRedPacketPrompt = findViewById(R.id.tv_red_packet_prompt);

        mActionbar.setStyle(getString(R.string.app_red_packet_detail));
        mIvRedAvatar.setOnClickListener((ThrottleClickListener) view -> {
            // Reads the sender's ID from the bean at click time.
            RouterUtil.getInstance().toUserHomeActivity(RedPacketDetailActivity.this, packetInfoBean.getSender().getUserId());
        });
    }

    @Override
    protected void initAfterView() {
        super.initAfterView();
        TUser sender = packetInfoBean.getSender();
        ImageUtil.getInstance().loadRoundImage(this, sender.getPortrait(), mIvRedAvatar,
                SizeUtils.dp2px(26), R.mipmap.app_tx_moren);
        // A null or empty description falls back to a fixed default blessing text.
        mTvRedDesc.setText(StringUtils.isEmpty(packetInfoBean.getDesc()) ? "大吉大利恭喜发财" : packetInfoBean.getDesc());
        mTvRedName.setText(sender.getNickName());
        // The outer getGift holds the packet's gift entry with its count and remaining amount, and
        // its inner getGift holds the icon and name.
        ImageUtil.getInstance().loadImage(this, packetInfoBean.getGift().getGift().getIcon(), mIvRedGiftIcon, R.mipmap.app_today_star_moren);
        mTvRedGiftNum.setText("x" + packetInfoBean.getGift().getNum());
        mTvRedGiftName.setText(packetInfoBean.getGift().getGift().getName());
        // The header is filled synchronously first; the prompt and the receiver list update later,
        // when their requests return.
        checkSender();
        initRv();
        getInfo();
    }

    private void checkSender() {
        SelfRepository.getInstance()
                .getSelfUserInfoPreferLocal()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(user -> {
                    // Prompt rules: if expired with nothing remaining, it is hidden; if expired
                    // with something remaining, for example 3, it shows the expired text; if not
                    // expired and the current user is the sender, it is shown; in all other cases
                    // it is hidden. The fetched user matters only in the not-expired branch.
                    if (packetInfoBean.getIsExpire()) {
                        if (packetInfoBean.getGift().getRemain() == 0) {
                            mTvRedPacketPrompt.setVisibility(View.GONE);
                        } else {
                            mTvRedPacketPrompt.setText("该红包已过期");
                            mTvRedPacketPrompt.setVisibility(View.VISIBLE);
                        }
                    } else if (packetInfoBean.getSender().getUserId() == user.getUserId()) {
                        // No text is set here, so the prompt shows whatever text the layout
                        // supplies.
                        mTvRedPacketPrompt.setVisibility(View.VISIBLE);
                    } else {
                        mTvRedPacketPrompt.setVisibility(View.GONE);
                    }
                }, e -> CommonUtil.toastThrowable(this, e));
    }

    private void getInfo() {
        VoiceRepository.getInstance()
                .getClubPacketReceiveInfo(redPacketId)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(packetReceiveInfoBean -> {

                    mFansFollowAdapter.setList(packetReceiveInfoBean.getReceivers());
                    // Shows the count of returned receivers over the response's num; 3 receivers
                    // with num 10 displays "已领取3/10".
                    mTvReceiveNum.setText("已领取" + packetReceiveInfoBean.getReceivers().size() + "/" + packetReceiveInfoBean.getNum());
                }, e -> CommonUtil.toastThrowable(this, e));
    }

    private void initRv() {
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRvReceive.setLayoutManager(manager);
        (mFansFollowAdapter = new BaseQuickAdapter<PacketReceiveInfoBean.ReceiverBean, BaseViewHolder>(R.layout.app_item_receive) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, PacketReceiveInfoBean.ReceiverBean item) {
                ImageUtil.getInstance().loadRoundImage(RedPacketDetailActivity.this, item.getUser().getPortrait(), helper.getView(R.id.iv_user_header),
                        SizeUtils.dp2px(26), R.mipmap.app_tx_moren);
                helper.setText(R.id.tv_user_name, item.getUser().getNickName());
                // getTime is treated as epoch milliseconds and formatted down to the minute.
                helper.setText(R.id.tv_time, TimeUtils.millis2String(item.getTime(), "yyyy-MM-dd HH:mm"));
                // Every row shows the packet's gift icon and name from the bean; only the count
                // comes from the row's own item.
                ImageUtil.getInstance().loadImage(RedPacketDetailActivity.this, packetInfoBean.getGift().getGift().getIcon(),
                        helper.getView(R.id.iv_item_red_gift_icon), R.mipmap.app_today_star_moren);
                helper.setText(R.id.tv_item_red_gift_num, "x" + item.getNum());
                helper.setText(R.id.tv_item_red_gift_name, packetInfoBean.getGift().getGift().getName());
            }
        }).addChildClickViewIds(R.id.iv_user_header);
        // Only the avatar is registered as a clickable child, so clicks on other parts of a row
        // are ignored here.
        mFansFollowAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.iv_user_header) {
                RouterUtil.getInstance().toUserHomeActivity(RedPacketDetailActivity.this, mFansFollowAdapter.getItem(position).getUser().getUserId());
            }
        });
        mRvReceive.setAdapter(mFansFollowAdapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_red_packet_detail;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }
}
