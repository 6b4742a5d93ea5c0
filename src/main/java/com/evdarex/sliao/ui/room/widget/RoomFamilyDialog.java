/*
 * Shows a guild's details in a small dialog and lets a non-member apply to join. newInstance
 * stores the guild id in the arguments, onCreateDialog binds the views and calls getInfo, and
 * showView fills the guild header when the detail arrives. showView then starts two more requests,
 * one for the guild master's profile and one for the current user, and wires the click handlers.
 * Every request is observed on the main thread and disposed with this fragment's lifecycle, and
 * any error is shown as a toast.
 */
package com.evdarex.sliao.ui.room.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.voice.guild.common.beans.DetailBean;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.UserRepository;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SizeUtils;

import es.dmoral.toasty.Toasty;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * 家族入口弹窗
 */
public class RoomFamilyDialog extends DialogFragment {
    /**
     * Bundle key under which newInstance stores the guild id and onCreateDialog reads it back.
     */
    private static final String ARG_GUILD_ID = "arg_guild_id";

    /**
     * Read from the arguments in onCreateDialog before getInfo runs; the detail request, the
     * avatar route and the join request all use it.
     */
    private long guildId;
    private ImageView mIvFamilyAvatar;
    private TextView mTvFamilyName;
    private TextView mTvFamilyId;
    private TextView mTvFamilyNum;
    private TextView mTvAnnouncement;
    private ImageView mIvUserHeader;
    private TextView mTvUserName;
    private TextView mTvUserId;
    private TextView mTvApply;

    /**
     * The id goes into the arguments rather than straight into the field so it survives fragment
     * recreation, since onCreateDialog always reads it back from the bundle.
     */
    public static RoomFamilyDialog newInstance(long guildId) {
        RoomFamilyDialog f = new RoomFamilyDialog();
        Bundle bundle = new Bundle();
        bundle.putLong(ARG_GUILD_ID, guildId);
        f.setArguments(bundle);
        return f;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The root is null because the view is handed to the AlertDialog through setView rather
        // than attached here.
        View rootView = View.inflate(getContext(), R.layout.app_dialog_room_family, null);
        mIvFamilyAvatar = rootView.findViewById(R.id.iv_family_avatar);
        mTvFamilyName = rootView.findViewById(R.id.tv_family_name);
        mTvFamilyId = rootView.findViewById(R.id.tv_family_id);
        mTvFamilyNum = rootView.findViewById(R.id.tv_family_num);
        mTvAnnouncement = rootView.findViewById(R.id.tv_announcement);
        mIvUserHeader = rootView.findViewById(R.id.iv_user_header);
        mTvUserName = rootView.findViewById(R.id.tv_user_name);
        mTvUserId = rootView.findViewById(R.id.tv_user_id);

        mTvApply = rootView.findViewById(R.id.tv_apply);
        // Requires creation through newInstance, because getArguments returns null when no
        // arguments were set.
        guildId = getArguments().getLong(ARG_GUILD_ID);
        // The views are bound before the request starts so that showView can write into them when
        // the detail arrives.
        getInfo();
        return new AlertDialog.Builder(requireActivity())
                .setView(rootView)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs once the dialog and its window exist, so these attributes apply to the visible
        // dialog: a fixed 300dp width converted to pixels, height wrapped to the content and a 0.3
        // dim behind it.
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        window.setWindowAnimations(R.style.app_dialog_animation);// 动画
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        if (params != null) {
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.width = SizeUtils.dp2px(300);// 宽度
            params.dimAmount = 0.3f;// 透明度
            window.setAttributes(params);
        }
    }

    /**
     * The autoDisposable wrapper ends the subscription at the matching lifecycle end event, so
     * showView is not called on a destroyed fragment.
     */
    private void getInfo() {
        VoiceRepository.getInstance()
                .getGuildDetail(guildId)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::showView, e-> CommonUtil.toastThrowable(getContext(), e));
    }

    /**
     * The guild header is skipped when guildInfo is null, but the master, self and click wiring
     * below still run. The member list drives both the count text and the membership check.
     */
    private void showView(DetailBean bean) {
        DetailBean.GuildInfoBean guildInfo = bean.getGuildInfo();
        final long masterId = bean.getMasterId();
        final List<TUser> members = Arrays.asList(bean.getMembers());
        if (guildInfo != null) {
            // 家族信息
            ImageUtil.getInstance()
                    .loadImage(requireContext(), guildInfo.getPortrait(), mIvFamilyAvatar, 0,
                            SizeUtils.dp2px(52), SizeUtils.dp2px(52));
            mTvFamilyName.setText(guildInfo.getName());
            // The numeric id is concatenated with an empty string to fit the string placeholder of
            // app_mine_id, the same format used for the master's id below.
            mTvFamilyId.setText(String.format(getResources().getString(R.string.app_mine_id), guildInfo.getId() + ""));// id
            // The count is the length of the members array; for example, 12 members fill the
            // format with 12.
            mTvFamilyNum.setText(String.format(getResources().getString(R.string.app_family_details_members_num), members.size()));// 人数
            mTvAnnouncement.setText(guildInfo.getDesc());// 简介
        }

        // The own user id is fetched on each click because the family details route needs both the
        // guild id and the viewer's id.
        mIvFamilyAvatar.setOnClickListener(v -> {
            SelfRepository.getInstance()
                    .getSelfUserInfoPreferLocal()
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(self -> {
                        RouterUtil.getInstance().toFamilyDetails(requireActivity(), guildId, self.getUserId());
                    }, e-> CommonUtil.toastThrowable(getContext(), e));
        });

        // 会长信息
        UserRepository.getInstance()
                .getUserInfoFromServer(masterId)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(user -> {
                    ImageUtil.getInstance()
                            .loadImage(requireContext(), user.getPortrait(), mIvUserHeader, R.mipmap.app_tx_moren,
                                    SizeUtils.dp2px(37), SizeUtils.dp2px(37));
                    mTvUserName.setText(user.getNickName());// 名字
                    // Prefers the chat number and falls back to the numeric user id; for example,
                    // an empty chatNo with userId 1005 shows "1005".
                    String showId = TextUtils.isEmpty(user.getChatNo()) ? String.valueOf(user.getUserId()) : user.getChatNo();
                    mTvUserId.setText(String.format(Locale.getDefault(), getString(R.string.app_mine_id), showId));// id
                }, e-> CommonUtil.toastThrowable(getContext(), e));

        // Linear scan comparing the current user's id with each member's id. The apply button
        // stays visible when no match is found, which includes an empty member list.
        SelfRepository.getInstance()
                .getSelfUserInfoPreferLocal()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(self -> {
                    boolean isMember = false;
                    for (int i = 0; i< members.size(); i++) {
                        if (members.get(i).getUserId() == self.getUserId()) {
                            isMember = true;
                            break;
                        }
                    }
                    mTvApply.setVisibility(isMember ? View.GONE : View.VISIBLE);
                }, e-> CommonUtil.toastThrowable(getContext(), e));

        // Opens the master's home page with the masterId captured from the detail, independent of
        // whether the master profile request succeeded.
        mIvUserHeader.setOnClickListener(v -> RouterUtil.getInstance().toUserHomeActivity(getActivity(), masterId));

        // 申请加入
        mTvApply.setOnClickListener(v -> {
            // Sends the join request with an empty second argument. On success only a toast is
            // shown; the button's visibility is not changed.
            VoiceRepository.getInstance()
                    .applyGuild(guildId, "")
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(a -> {
                        Toasty.normal(requireContext(), R.string.app_family_details_apply_success).show();
                    }, e-> CommonUtil.toastThrowable(getContext(), e));
        });
    }
}
