/*
 * Builds a fade-in popup menu for a game room with five buttons, each of which forwards to the
 * RoomGameSingSettingListener and then dismisses. The constructor flags set the layout: isManager
 * decides whether the room-setting button shows and whether the exit button closes the party or
 * exits the game, and isShowUpSeat decides whether the up-seat button shows. Every showPopupWindow
 * overload applies these flags through initShow before showing. onPopupLayout moves, turns or
 * hides the arrow to match where the popup lands relative to its anchor. A listener must be set
 * before any button is tapped.
 */
package com.evdarex.sliao.ui.room.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.evdarex.sliao.R;
import com.evdarex.uikit.util.SizeUtils;
import com.evdarex.uikit.util.ThrottleClickListener;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AlphaConfig;
import razerdp.util.animation.AnimationHelper;

public class GameRoomSettingPopup extends BasePopupWindow {
    private ImageView mIvArrow;
    private Button roomSettingBtn;
    private Button gameRuleBtn;
    private Button reportRoomBTN;
    private Button upSeatBTN;
    private Button exitGameBTN;
    private boolean isManager;
    private RoomGameSingSettingListener roomGameSingSettingListener;
    private boolean isShowUpSeat;
    private long ownerId;

    /**
     * The flags are stored here and read on every show and every tap; they have no setters, so
     * they stay fixed for the life of the popup.
     */
    public GameRoomSettingPopup(Context context, boolean isManager, long ownerId, boolean isShowUpSeat) {
        super(context);
        this.isManager = isManager;
        this.ownerId = ownerId;
        this.isShowUpSeat = isShowUpSeat;
        setContentView(createPopupById(R.layout.app_widget_popup_game_room_setting));
    }

    @Override
    public void showPopupWindow() {
        initShow();
        super.showPopupWindow();
    }

    @Override
    public void showPopupWindow(View v) {
        initShow();
        super.showPopupWindow(v);
    }

    @Override
    public void showPopupWindow(int x, int y) {
        initShow();
        super.showPopupWindow(x, y);
    }

    /**
     * A manager gets the close-party label and a visible room-setting button, and anyone else gets
     * the exit-game label with that button hidden. Up-seat visibility is separate from the manager
     * flag.
     */
    private void initShow() {
        if (isManager) {
            exitGameBTN.setText(getContext().getString(R.string.app_room_close_party));
            roomSettingBtn.setVisibility(View.VISIBLE);
        } else {
            exitGameBTN.setText(getContext().getString(R.string.app_room_game_sing_dialog_game_center_setting_exit_game));
            roomSettingBtn.setVisibility(View.GONE);
        }
        upSeatBTN.setVisibility(isShowUpSeat ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onViewCreated(@NonNull View contentView) {
        mIvArrow = contentView.findViewById(R.id.iv_arrow);
        roomSettingBtn = contentView.findViewById(R.id.btn_room_setting);
        gameRuleBtn = contentView.findViewById(R.id.btn_game_rule);
        reportRoomBTN = contentView.findViewById(R.id.btn_report_room);
        upSeatBTN = contentView.findViewById(R.id.btn_up_seat);
        exitGameBTN = contentView.findViewById(R.id.btn_exit_game);

        // The buttons call the listener field directly, so setRoomGameSingSettingListener must
        // have been called before any tap.
        roomSettingBtn.setOnClickListener((ThrottleClickListener) v -> {
            roomGameSingSettingListener.roomGameSingSettingDialogRoomSetting();
            dismiss();
        });

        gameRuleBtn.setOnClickListener((ThrottleClickListener) v -> {
            roomGameSingSettingListener.roomGameSingSettingPartyRule();
            dismiss();
        });

        reportRoomBTN.setOnClickListener((ThrottleClickListener) v -> {
            // Passes the ownerId given to the constructor, boxed to the Long the interface takes.
            roomGameSingSettingListener.roomGameSingSettingReport(ownerId);
            dismiss();
        });

        upSeatBTN.setOnClickListener((ThrottleClickListener) v -> {
            roomGameSingSettingListener.roomGameSingSettingUpSeat();
            dismiss();
        });

        exitGameBTN.setOnClickListener((ThrottleClickListener) v -> {
            // The same button closes the party for a manager and exits the game for anyone else.
            if (isManager) {
                roomGameSingSettingListener.roomGameSingSettingDialogClose();
            } else {
                roomGameSingSettingListener.roomGameSingSettingPartyExit();
            }
            dismiss();
        });
    }

    @Override
    protected Animation onCreateShowAnimation(int width, int height) {
        return AnimationHelper.asAnimation()
                .withAlpha(AlphaConfig.IN)
                .toShow(new AnimationHelper.OnAnimationCreateListener() {
                    @Override
                    public void onAnimationCreated(Animation animation) {
                        // Both the fade-in and the fade-out last 100 ms.
                        animation.setDuration(100);
                    }
                });
    }

    @Override
    protected Animation onCreateDismissAnimation(int width, int height) {
        return AnimationHelper.asAnimation()
                .withAlpha(AlphaConfig.OUT)
                .toDismiss(new AnimationHelper.OnAnimationCreateListener() {
                    @Override
                    public void onAnimationCreated(Animation animation) {
                        animation.setDuration(100);
                    }
                });
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void onPopupLayout(Rect triggerBounds, Rect floatBounds) {
        // The vertical part of the gravity chooses the arrow's pose. CENTER_VERTICAL marks the
        // popup as beside the anchor, and BOTTOM shifts the arrow 100dp along x, resets y and
        // turns it 180 degrees. TOP leaves the arrow as laid out.
        final int gravity = computeGravity(triggerBounds, floatBounds);
        boolean isToLeft = false;
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.CENTER_VERTICAL:
                //与目标在同一水平线上
                isToLeft = true;
                break;

            case Gravity.TOP:
                break;

            case Gravity.BOTTOM:
                mIvArrow.setTranslationX(SizeUtils.dp2px(100));
                mIvArrow.setTranslationY(0);
                mIvArrow.setRotation(180);
                break;
        }

        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                break;

            case Gravity.RIGHT:
                break;

            case Gravity.CENTER_HORIZONTAL:
                // A horizontally centred popup hides its arrow only when it is also vertically
                // centred. INVISIBLE keeps the arrow's space, and LEFT or RIGHT leave visibility
                // unchanged.
                mIvArrow.setVisibility(isToLeft ? View.INVISIBLE : View.VISIBLE);
                break;
        }
    }

    public void setRoomGameSingSettingListener(RoomGameSingSettingListener roomGameSingSettingListener) {
        this.roomGameSingSettingListener = roomGameSingSettingListener;
    }

    /**
     * The callbacks that the five buttons fire; exactly one is called for each tap.
     */
    public interface RoomGameSingSettingListener {
        void roomGameSingSettingDialogRoomSetting();

        void roomGameSingSettingDialogClose();

        void roomGameSingSettingPartyRule();

        void roomGameSingSettingUpSeat();

        void roomGameSingSettingReport(Long ownerId);

        //退出派对
        void roomGameSingSettingPartyExit();
    }
}
