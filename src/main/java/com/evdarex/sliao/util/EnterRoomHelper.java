/*
 * Routes a request to enter a voice room through the room repository and recovers from the ways
 * the join can fail. enterRoom first checks the repository's current room. If the user is already
 * in a different room, it asks for confirmation through a dialog; otherwise it calls joinRoom.
 * joinRoom shows a loading indicator, runs the repository join and on success hands the result to
 * RouterUtil to open the room. On failure, API code -101 opens a mode setting dialog whose confirm
 * calls joinRoom again, code 7 opens a password dialog, and other errors show a toast and may
 * close the room screens.
 */
package com.evdarex.sliao.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.ApiException;
import com.evdarex.datacenter.repository.VoiceRoomRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.room.widget.RoomGameModSettingDialog;
import com.evdarex.sliao.ui.widget.CommonEnterRoomPasswordDialog;
import com.evdarex.sliao.ui.widget.JoinRoomDialogFragment;
import com.evdarex.uikit.manager.LoadingManager;
import com.evdarex.uikit.util.CommonUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class EnterRoomHelper {

    /**
     * Prefixing the tags with the class name keeps them apart from tags other code uses in the
     * same fragment manager.
     */
    private static final String FRAGMENT_TAG_PREFIX = EnterRoomHelper.class.getName() + "_";
    private static final String FRAGMENT_TAG_PASSWORD = FRAGMENT_TAG_PREFIX + "password";
    private static final String FRAGMENT_TAG_JOIN_ROOM = FRAGMENT_TAG_PREFIX + "join_room";

    /**
     * Created lazily on first use; the instance has no fields, so each call's state travels in its
     * arguments.
     */
    private static EnterRoomHelper sInstance;

    public static EnterRoomHelper getInstance() {
        if (sInstance == null) {
            sInstance = new EnterRoomHelper();
        }
        return sInstance;
    }

    private EnterRoomHelper() {
        //Empty
    }

    /**
     * Same as the four-argument form with no inviter.
     */
    public void enterRoom(long roomId,
                          @Nullable String password,
                          @NonNull FragmentActivity activity) {
        enterRoom(roomId, password, null, activity);
    }

    /**
     * 进入房间
     *
     * @param roomId   房间号
     * @param password 密码，可null
     * @param activity activity
     */
    public void enterRoom(long roomId,
                          @Nullable String password,
                          @Nullable Long inviter,
                          @NonNull FragmentActivity activity) {
        // Example: with current room 100, a request for 200 shows the switch dialog, while a
        // request for 100 (or any request with no current room) goes straight to joinRoom.
        if (VoiceRoomRepository.getInstance().getCurrentRoom() != null
                && VoiceRoomRepository.getInstance().getCurrentRoom().getRoom().getId() != roomId) {//已经在房间，弹出是否切换房间
            showExchangeRoomDialog(roomId, password, inviter, activity);
            return;
        }
        // The first attempt sends no mode or win rate setting; these are only filled in after a
        // -101 answer and a confirmed mode dialog.
        joinRoom(roomId, password, null, null, inviter, activity);
    }

    public void joinRoom(long roomId,
                         @Nullable String password,
                         @Nullable Integer newMode,
                         @Nullable Integer newModeWinRateSetting,
                         @Nullable Long inviter,
                         @NonNull FragmentActivity activity) {

        // doFinally hides this after success, after an error or on disposal, so the indicator ends
        // with the request.
        LoadingManager.getInstance().showLoading();

        // Results are observed on the main thread because both callbacks touch UI. AutoDispose
        // ends the subscription at ON_DESTROY, so no callback runs against a destroyed activity.
        VoiceRoomRepository.getInstance()
                .joinRoom(roomId, password, newMode, newModeWinRateSetting, inviter)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> LoadingManager.getInstance().hideLoading())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity, Lifecycle.Event.ON_DESTROY)))
                .subscribe(voiceRoomJoinBean -> {
                    RouterUtil.getInstance().toRoom(activity, voiceRoomJoinBean);
                }, e -> {
                    if (e instanceof ApiException) {
                        int code = ((ApiException) e).getCode();
                        if (code == -101) {//需要先设置房间模式
                            // No tag guard here, so each -101 answer builds a new dialog; its
                            // confirm retries with the same id, password and inviter.
                            showRoomModeSettingDialog(roomId, password, inviter, activity);
                        } else if (code == 7) {//房间密码错误
                            // The password dialog gets only id and inviter; the password that
                            // failed is not passed on, but the server's message shows for it.
                            if (password != null) {
                                CommonUtil.toastThrowable(activity, e);
                            }
                            // With a null password, the attempt simply had none, so the dialog
                            // appears without an error toast.
                            showEnterRoomPasswordDialog(roomId, inviter, activity);
                        } else {
                            CommonUtil.toastThrowable(activity, e);
                            // Screens are closed only when no current room is held, so a failed
                            // switch leaves an existing room alone.
                            if (VoiceRoomRepository.getInstance().getCurrentRoom() == null) {
                                RouterUtil.getInstance().finishRoomAndTops(activity);
                            }
                        }
                    } else {
                        CommonUtil.toastThrowable(activity, e);
                        if (VoiceRoomRepository.getInstance().getCurrentRoom() == null) {
                            RouterUtil.getInstance().finishRoomAndTops(activity);
                        }
                    }
                });
    }

    private void showEnterRoomPasswordDialog(long roomId, @Nullable Long inviter, @NonNull FragmentActivity activity) {
        // This guard keeps repeated errors from stacking password dialogs. showNow commits
        // synchronously, so the next check already finds the fragment.
        if (activity.getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_PASSWORD) != null) {
            return;
        }
        CommonEnterRoomPasswordDialog.newInstance(roomId, inviter)
                .showNow(activity.getSupportFragmentManager(), FRAGMENT_TAG_PASSWORD);
    }

    private void showExchangeRoomDialog(long roomId,
                                        @Nullable String password,
                                        @Nullable Long inviter,
                                        @NonNull FragmentActivity activity) {
        if (activity.getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_JOIN_ROOM) != null) {
            return;
        }
        // The pending join's id, password and inviter go to the dialog, so this class keeps
        // nothing between calls.
        JoinRoomDialogFragment.newInstance(
                activity.getString(R.string.app_room_please_recharge),
                activity.getString(R.string.app_room_exchange_room),
                activity.getString(R.string.app_login_dialog_determine),
                null,
                roomId,
                password,
                inviter
        ).showNow(activity.getSupportFragmentManager(), FRAGMENT_TAG_JOIN_ROOM);
    }

    private void showRoomModeSettingDialog(long id, @Nullable String password, @Nullable Long inviter, @NonNull FragmentActivity activity) {
        RoomGameModSettingDialog dialog = new RoomGameModSettingDialog(activity);
        dialog.setMode(2);
        dialog.setListener(new RoomGameModSettingDialog.RoomGameModSettingDialogListener() {
            @Override
            public void onCancel(RoomGameModSettingDialog d) {
                d.dismiss();
            }

            @Override
            public void onConfirm(RoomGameModSettingDialog d, int mode, @Nullable Integer winRateSetting) {
                // Dismissed first, then a fresh request runs, which can again end in any branch of
                // joinRoom's error handling.
                d.dismiss();
                joinRoom(id, password, mode, winRateSetting, inviter, activity);
            }
        });
        dialog.show();
    }
}
