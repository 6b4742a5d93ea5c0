/*
 * Shows a centered card for one room user and turns taps on it into follow, chat, gift, mention
 * and moderation actions. newInstance packs the user id and the caller's role flags into the
 * fragment arguments. onCreateView loads the profile, and for anyone other than the signed-in user
 * it also loads their room status and follow state, which decide the management panel and the
 * follow label. onThrottleClick reads the flags set by those responses and either handles the
 * action itself (report, profile, chat, follow toggle) or forwards it to the host activity through
 * RoomUserCardDialogListener, which onAttach captures.
 */
package com.evdarex.sliao.ui.room.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.base.user.focus.beans.IsFocusBean;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.UserInfoBean;
import com.evdarex.datacenter.proxy.beans.SelfInfo;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.UserRepository;
import com.evdarex.datacenter.repository.VoiceRoomRepository;
import com.evdarex.datacenter.utils.IDConverterUtil;
import com.evdarex.sliao.R;
import com.evdarex.sliao.manager.CertifyDialogManager;
import com.evdarex.sliao.ui.message.home.widget.conversationlist.ConversationInfo;
import com.evdarex.sliao.ui.message.home.widget.conversationlist.ConversationManager;
import com.evdarex.sliao.util.NumToNumImageUtile;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.uikit.manager.LoadingManager;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SizeUtils;
import com.evdarex.uikit.util.ThrottleClickListener;

import es.dmoral.toasty.Toasty;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collections;
import java.util.Locale;
import java.util.Objects;

public class RoomUserCardDialog extends DialogFragment implements ThrottleClickListener {
    private static final String TAG = RoomUserCardDialog.class.getSimpleName();
    /**
     * Argument keys written by newInstance and read in onCreate, onCreateView, onThrottleClick and
     * toggleFocus, so the dialog keeps its setup when the framework recreates it.
     */
    private static final String ARG_UID = "arg_uid";
    private static final String ARG_IS_HOST_OR_BROADCASTER = "arg_is_host_or_broadcaster";
    private static final String ARG_SELF_ROLE = "arg_self_role";
    private static final String ARG_IS_SELF_HOST = "arg_is_self_host";
    private static final String ARG_IS_GAME = "arg_is_game";
    private static final String ARG_IS_SHOW_MANAGER = "arg_is_game_show_manager";

    /**
     * Read once in onCreate; isGame chooses the game-room branch of the management panel, and
     * isShowManager shows a reduced panel in that branch.
     */
    private boolean isGame, isShowManager;
    private RoomUserCardDialogListener mListener;
    private TextView reportTV;
    private ImageView avatarIV;
    private ImageView sexIV;
    private TextView nameTV;
    private TextView idTV;
    private TextView signTV;
    private ImageView levelIV;
    private ImageView charmLevelIV;
    private TextView focusTV;
    private TextView itSheTV;
    private TextView chatTV;
    private TextView giftTV;
    private LinearLayout manageLL;//管理员面板
    private LinearLayout interactiveLL;//互动面板
    private Button micBanBTN, micKickBTN, chatBanBTN, addBlackBTN;
    private View line1View, line3View;
    /**
     * Filled from the room user info response; isMicBan and isChatBan pick both the button labels
     * and which listener method a tap calls.
     */
    private boolean isMicBan, isChatBan, isBlack;

    /**
     * Starts false, is set by the isFocus response, and is flipped by toggleFocus; a tap on the
     * follow view goes to the listener when true and to toggleFocus when false.
     */
    private boolean isFocused;

    /**
     * Builds the dialog only through arguments, because a recreated fragment is rebuilt with the
     * empty constructor and gets its state back from this Bundle.
     */
    public static RoomUserCardDialog newInstance(long uid, boolean isHostOrBroadcaster,
                                                 int selfRole, boolean isSelfHost,
                                                 boolean isGame, boolean isShowManager) {
        RoomUserCardDialog dialog = new RoomUserCardDialog();
        Bundle args = new Bundle();
        args.putLong(ARG_UID, uid);
        args.putBoolean(ARG_IS_HOST_OR_BROADCASTER, isHostOrBroadcaster);
        args.putInt(ARG_SELF_ROLE, selfRole);
        args.putBoolean(ARG_IS_SELF_HOST, isSelfHost);
        args.putBoolean(ARG_IS_GAME, isGame);
        args.putBoolean(ARG_IS_SHOW_MANAGER, isShowManager);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Public no-argument constructor that the fragment framework needs to re-create the dialog.
     */
    public RoomUserCardDialog() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if no Bundle was set, so the dialog must be created through
        // newInstance.
        Bundle arg = requireArguments();
        isGame = arg.getBoolean(ARG_IS_GAME);
        isShowManager = arg.getBoolean(ARG_IS_SHOW_MANAGER);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.app_dialog_room_user_card, container);
        reportTV = inflate.findViewById(R.id.tv_report);
        avatarIV = inflate.findViewById(R.id.iv_avatar);
        sexIV = inflate.findViewById(R.id.iv_sex);
        nameTV = inflate.findViewById(R.id.tv_name);
        idTV = inflate.findViewById(R.id.tv_id);
        signTV = inflate.findViewById(R.id.tv_sign);
        levelIV = inflate.findViewById(R.id.iv_wealth_level);
        charmLevelIV = inflate.findViewById(R.id.iv_charmc_level);
        focusTV = inflate.findViewById(R.id.tv_focus);
        itSheTV = inflate.findViewById(R.id.tv_it_she);
        chatTV = inflate.findViewById(R.id.tv_chat);
        giftTV = inflate.findViewById(R.id.tv_gift);
        manageLL = inflate.findViewById(R.id.ll_manage);
        interactiveLL = inflate.findViewById(R.id.ll_interactive);
        micBanBTN = inflate.findViewById(R.id.btn_mic_ban);
        micKickBTN = inflate.findViewById(R.id.btn_mic_kick);
        chatBanBTN = inflate.findViewById(R.id.btn_chat_ban);
        addBlackBTN = inflate.findViewById(R.id.btn_add_black);
        line1View = inflate.findViewById(R.id.line1);
        line3View = inflate.findViewById(R.id.line3);

        // Every tappable view registers this fragment, and onThrottleClick tells them apart by
        // view id.
        reportTV.setOnClickListener(this);
        avatarIV.setOnClickListener(this);
        focusTV.setOnClickListener(this);
        itSheTV.setOnClickListener(this);
        chatTV.setOnClickListener(this);
        giftTV.setOnClickListener(this);
        micBanBTN.setOnClickListener(this);
        micKickBTN.setOnClickListener(this);
        chatBanBTN.setOnClickListener(this);
        addBlackBTN.setOnClickListener(this);


        Bundle arguments = getArguments();
        // This uid drives all three requests below. The profile request observes on the main
        // thread, is disposed at ON_DESTROY, and passes only the first list element to
        // updateUserInfo, which ignores null.
        long uid = arguments.getLong(ARG_UID);
        //设置默认值
        sexIV.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the panel's space while the room info request decides
        // whether to show it.
        manageLL.setVisibility(View.INVISIBLE);
        //先拉取用户头部数据，然后在拉取用户管理数据

        UserRepository.getInstance()
                .getUserInfosFromServer(Collections.singletonList(uid))
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(list -> updateUserInfo(list.get(0)), e -> CommonUtil.toastThrowable(requireContext(), e));
        //判断当前用户是否是自己
        SelfInfo.Info selfInfoFromLocal = SelfRepository.getInstance().getSelfInfoFromLocal();
        // When the card shows the signed-in user, report is hidden and follow, chat and mention
        // are disabled and greyed. The check below then skips the room info and follow requests,
        // so the panel stays invisible and isFocused stays false.
        if (selfInfoFromLocal.getUserId() == uid){
            reportTV.setVisibility(View.GONE);
            focusTV.setEnabled(false);
            focusTV.setTextColor(Color.parseColor("#999999"));
            chatTV.setEnabled(false);
            chatTV.setTextColor(Color.parseColor("#999999"));
            itSheTV.setEnabled(false);
            itSheTV.setTextColor(Color.parseColor("#999999"));
        }else {
            reportTV.setVisibility(View.VISIBLE);
        }
        if (selfInfoFromLocal.getUserId() != uid){
            VoiceRoomRepository.getInstance().getRoomUserInfo(Collections.singletonList(uid))
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(infoBean ->{
                        // Only one uid was requested, so only the first entry of the users array
                        // is used.
                        UserInfoBean.UserBean userBean = infoBean.getUsers()[0];
                        isMicBan = userBean.getIsMicBan();
                        isChatBan = userBean.getIsChatBan();
                        isBlack = userBean.getIsBlack();
                        int selfRole = arguments.getInt(ARG_SELF_ROLE);
                        // In game rooms a selfRole of 2 returns and leaves the panel invisible.
                        // Otherwise, with isShowManager, the panel appears without the mic ban and
                        // chat ban buttons and their divider lines, so only the remaining buttons
                        // show.
                        if (isGame) {
                            if (selfRole == 2) {
                                return;
                            }
                            if (isShowManager) {
                                manageLL.setVisibility(View.VISIBLE);
                                micBanBTN.setVisibility(View.GONE);
                                chatBanBTN.setVisibility(View.GONE);
                                line1View.setVisibility(View.GONE);
                                line3View.setVisibility(View.GONE);
                            }
                        } else {//普通房间管理
                            //房主拥有所有权限，房间管理员，嘉宾拥有麦位操作和禁言权限
                            if (arguments.getBoolean(ARG_IS_SELF_HOST) || selfRole != 2) {
                                manageLL.setVisibility(View.VISIBLE);
                                if (arguments.getBoolean(ARG_IS_HOST_OR_BROADCASTER)) {//嘉宾、管理员或麦上操作直接踢
                                    micBanBTN.setVisibility(View.VISIBLE);
                                    micKickBTN.setVisibility(View.VISIBLE);
                                    line1View.setVisibility(View.VISIBLE);
                                    line3View.setVisibility(View.VISIBLE);
                                    micBanBTN.setText(getString(isMicBan ? R.string.app_room_dialog_user_card_mic_unban
                                            : R.string.app_room_dialog_user_card_mic_ban));
                                } else {//观众非麦上
                                    micBanBTN.setVisibility(View.GONE);
                                    micKickBTN.setVisibility(View.GONE);
                                    line1View.setVisibility(View.GONE);
                                    line3View.setVisibility(View.GONE);
                                }
                                chatBanBTN.setText(getString(isChatBan ? R.string.app_room_dialog_user_card_chat_unban
                                        : R.string.app_room_dialog_user_card_chat_ban));
                            }
                        }
                    }, e -> CommonUtil.toastThrowable(requireContext(), e));


            // Follow state is fetched only for other users; the label and colour use the same text
            // and grey or dark colour pair that toggleFocus applies.
            SelfRepository.getInstance().isFocus(Collections.singletonList(uid))
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(bean -> {
                        IsFocusBean.FocusBean focusBean = bean.getFocuses()[0];
                        isFocused = focusBean.getIsFocus();
                        focusTV.setText(isFocused ? R.string.app_mine_focus_successful : R.string.app_mine_follow);
                        focusTV.setTextColor(Color.parseColor(isFocused ? "#999999" : "#333333"));
                    }, e -> CommonUtil.toastThrowable(requireContext(), e));
        }

        return inflate;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The context given at attach must implement the listener, otherwise a
            // ClassCastException naming the context is thrown, so the card can only be hosted by a
            // context that handles its actions.
            mListener = (RoomUserCardDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement RoomUserCardDialogListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start and requires a dialog to exist; it sets the animation, a transparent
        // background so the layout's own background shows, a 260dp width with wrapped height, no
        // dim behind, and centered placement.
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        window.setWindowAnimations(R.style.app_dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams attributes = window.getAttributes();
        if (null != attributes) {
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.width = SizeUtils.dp2px(260);
            attributes.dimAmount = 0f;
            attributes.gravity = Gravity.CENTER;
            window.setAttributes(attributes);
        }
    }

    @Override
    public void onThrottleClick(View v) {
        // The uid is re-read from the arguments for each tap rather than kept in a field.
        long uid = getArguments().getLong(ARG_UID);
        switch (v.getId()) {
            case R.id.tv_report://举报
                dismiss();
                RouterUtil.getInstance().toReport(requireActivity(), uid);
                break;
            case R.id.iv_avatar://头像
                dismiss();
                RouterUtil.getInstance().toUserHomeActivity(requireActivity(), uid);
                break;
            case R.id.tv_focus://关注
                // When already followed, the tap is handed to the host, which decides and can call
                // setFocused to run toggleFocus; when not followed, the follow request is sent at
                // once.
                if (isFocused) {
                    mListener.roomUserCardDialogFocus();
                } else {
                    toggleFocus();
                }
                break;
            case R.id.tv_it_she://it she
                mListener.roomUserCardDialogItTa(nameTV.getText().toString().trim());
                break;
            case R.id.tv_chat://聊天
                // Scans the conversation list for one whose id equals uid. If none exists and the
                // signed-in user is not certified, the certify dialog is shown and nothing else
                // happens; an existing conversation skips that check.
                boolean findConversation = false;
                for (ConversationInfo conversationInfo : ConversationManager.getInstance().getConversations()) {
                    findConversation = conversationInfo.getId() == uid;
                    if (findConversation) {
                        break;
                    }
                }
                if (!findConversation && !SelfRepository.getInstance().getSelfUserInfoFromLocal().getIsCertified()) {

                    CertifyDialogManager.getInstance()
                            .showDialog(requireActivity());
                    return;
                }

                // The loading indicator is shown before the lookup. doFinally dismisses the card
                // and hides the indicator after both success and error, and success opens the room
                // single chat with the server id, its IM id and the user's display name.
                LoadingManager.getInstance()
                        .showLoading();
                UserRepository.getInstance()
                        .getUserInfoPreferLocal(uid)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(() -> {
                            dismiss();
                            LoadingManager.getInstance()
                                    .hideLoading();
                        })
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                        .subscribe(user -> RouterUtil.getInstance()
                                .toRoomSingleChat(requireActivity(),
                                        uid,
                                        IDConverterUtil.getIMIdByServerId(uid),
                                        user.getShowName()
                                ), e -> CommonUtil.toastThrowable(requireContext(), e));
                break;
            case R.id.tv_gift://礼物
                mListener.roomUserCardDialogGift(uid);
                break;
            case R.id.btn_mic_ban://禁麦
                // The choice uses the state loaded when the card opened; nothing here updates
                // isMicBan, so further taps call the same listener method until the card is loaded
                // again.
                if (isMicBan) {//已经禁麦再点击，则取消禁麦
                    mListener.roomUserCardDialogMicUnban(uid);
                } else {
                    mListener.roomUserCardDialogMicBan(uid);
                }
                break;
            case R.id.btn_mic_kick://下麦
                mListener.roomUserCardDialogMicKick(uid);
                break;
            case R.id.btn_chat_ban://禁言
                // Works like the mic ban case, using the isChatBan value loaded when the card
                // opened.
                if (isChatBan) {
                    mListener.roomUserCardDialogChatUnban(uid);
                } else {
                    mListener.roomUserCardDialogChatBan(uid);
                }
                break;
            case R.id.btn_add_black://踢出
                mListener.roomUserCardDialogRoomKick(uid);
                break;
        }
    }

    /**
     * Public entry for the host that calls toggleFocus, so it flips the current follow state and
     * sends the matching request.
     */
    public void setFocused() {
        toggleFocus();
    }

    /**
     * Fills the header from a profile. Gender 1 and 0 each show a different local icon, 2 hides
     * the icon, and any other value is logged and leaves the icon hidden as set by default. The ID
     * line prefers chatNo and falls back to the numeric userId when it is empty; for example, an
     * empty chatNo and userId 1234 format the ID string with "1234". Level icons come from
     * NumToNumImageUtile, and an empty signature shows a placeholder string.
     */
    private void updateUserInfo(TUser userInfo) {
        if (null == userInfo) return;
        ImageUtil.getInstance()
                .loadImage(requireContext(),
                        userInfo.getPortrait(),
                        avatarIV,
                        R.mipmap.app_tx_moren,
                        SizeUtils.dp2px(300),
                        SizeUtils.dp2px(210));
        switch (userInfo.getGender()) {
            case 1:
                sexIV.setVisibility(View.VISIBLE);
                ImageUtil.getInstance()
                        .loadImageLocal(requireContext(), R.mipmap.app_icon_sex_nan, sexIV);
                break;
            case 0:
                sexIV.setVisibility(View.VISIBLE);
                ImageUtil.getInstance()
                        .loadImageLocal(requireContext(), R.mipmap.app_icon_sex_nv, sexIV);
                break;
            case 2:
                sexIV.setVisibility(View.GONE);
                break;
            default:
                Log.e(TAG, "Wrong gender: " + userInfo.getGender());
                break;
        }
        nameTV.setText(userInfo.getShowName());
        idTV.setText(String.format(Locale.getDefault(),
                getString(R.string.app_mine_id),
                TextUtils.isEmpty(userInfo.getChatNo()) ? String.valueOf(userInfo.getUserId()) : userInfo.getChatNo()));
        ImageUtil.getInstance()
                .loadImageLocal(requireContext(),
                        NumToNumImageUtile.getInstance().getCharmLevelIcon(userInfo.getCharmLvl()),
                        charmLevelIV);
        ImageUtil.getInstance()
                .loadImageLocal(requireContext(),
                        NumToNumImageUtile.getInstance().getWealthLevelIcon(userInfo.getLevel()),
                        levelIV);
        signTV.setText(TextUtils.isEmpty(userInfo.getSign())
                ? getString(R.string.app_user_home_sign_no)
                : userInfo.getSign());
    }

    /**
     * Flips isFocused before the request and sends 0 when the new state is followed and 1 when it
     * is not. On success it updates the label and colour and shows a toast only after following;
     * on error it flips the flag back. Example: false becomes true, focus(uid, 0) fails, and the
     * flag returns to false.
     */
    private void toggleFocus() {
        isFocused = !isFocused;
        SelfRepository.getInstance()
                .focus(getArguments().getLong(ARG_UID), isFocused ? 0 : 1)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(b -> {
                    focusTV.setText(isFocused ? R.string.app_mine_focus_successful : R.string.app_mine_follow);
                    focusTV.setTextColor(Color.parseColor(isFocused ? "#999999" : "#333333"));
                    if (isFocused) {
                        Toasty.normal(requireActivity(), R.string.app_mine_focus_successful).show();
                    }
                }, e -> {
                    isFocused = !isFocused;
                    CommonUtil.toastThrowable(requireContext(), e);
                });
    }

    /**
     * Callbacks the hosting context implements. The mention callback gets the trimmed display
     * name, the focus callback gets nothing, and every other callback gets the card's uid.
     */
    public interface RoomUserCardDialogListener {
        /**
         * 关注
         */
        void roomUserCardDialogFocus();

        /**
         * @ Ta点击事件
         *
         * @param user
         */
        void roomUserCardDialogItTa(String user);

        /**
         * 礼物页面点击事件
         *
         * @param uid
         */
        void roomUserCardDialogGift(long uid);

        /**
         * 禁麦点击事件
         *
         * @param uid
         */
        void roomUserCardDialogMicBan(long uid);

        /**
         * 取消禁麦点击事件
         *
         * @param uid
         */
        void roomUserCardDialogMicUnban(long uid);

        /**
         * 踢下麦点击事件
         *
         * @param uid
         */
        void roomUserCardDialogMicKick(long uid);

        /**
         * 禁言点击时间
         *
         * @param uid
         */
        void roomUserCardDialogChatBan(long uid);

        /**
         * 取消禁言点击时间
         *
         * @param uid
         */
        void roomUserCardDialogChatUnban(long uid);

        /**
         * 踢点击时间
         *
         * @param uid
         */
        void roomUserCardDialogRoomKick(long uid);
    }
}
