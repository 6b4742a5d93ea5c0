/*
 * newInstance packs the party flags, share type, room and owner id into arguments. onCreateView
 * reads them to choose between sharing the room and sharing the app, to show the friends row only
 * when there is a room, and to show either exit or close for a party. Every option dismisses the
 * sheet. Share targets call ShareUtil with a listener that toasts failures. Report, exit and close
 * go to mListener, which onAttach sets only when the activity implements the interface. onStart
 * turns the window into a full-width sheet at the bottom.
 */
package com.evdarex.sliao.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.Utils;
import com.evdarex.sliao.ui.common.CommonShareFriendsActivity;
import com.evdarex.sliao.ui.common.model.ShareRoomBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.util.ShareUtil;
import com.evdarex.third.Third;

import es.dmoral.toasty.Toasty;

/**
 * Bottom sheet to share to WeChat or QQ (a room it is handed, else the app), and a room to friends,
 * with "report" and, for a party, "exit" (or "close" for its owner). Report/exit/close go to the
 * showing activity ({@link CommonShareDialogListener}).
 */
public class CommonShareDialog extends DialogFragment {
    /** Share type of a room. */
    public static final int TYPE_ROOM = 3;

    /**
     * Argument keys, all written by newInstance and read in onCreateView or getOwnerId.
     */
    private static final String KEY_IS_PARTY = "isParty";
    private static final String KEY_TYPE = "type";
    private static final String KEY_ROOM = "room";
    private static final String KEY_OWNER_ID = "ownerId";
    private static final String KEY_IS_OWNER = "isOwner";

    /**
     * Null when the activity does not implement the interface; report, exit and close then only
     * dismiss.
     */
    private CommonShareDialogListener mListener;

    /**
     * Needed for the FragmentManager to re-create the dialog from its saved arguments.
     */
    public CommonShareDialog() {
    }

    /**
     * @param isParty whether to offer leaving the party
     * @param type    what is shared, {@link #TYPE_ROOM}
     * @param ownerId the owner, the one a report is about
     * @param isOwner the user owns the party: "close" instead of "exit"
     */
    public static CommonShareDialog newInstance(boolean isParty, int type, ShareRoomBean room, long ownerId, boolean isOwner) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_IS_PARTY, isParty);
        args.putInt(KEY_TYPE, type);
        // A Parcelable in the arguments, so the room survives re-creation; it may be null.
        args.putParcelable(KEY_ROOM, room);
        args.putLong(KEY_OWNER_ID, ownerId);
        args.putBoolean(KEY_IS_OWNER, isOwner);
        CommonShareDialog dialog = new CommonShareDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Lets the listener learn whom a report is about.
     */
    public long getOwnerId() {
        return requireArguments().getLong(KEY_OWNER_ID);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only the context, the activity, is checked; a parent fragment implementing the interface
        // is not picked up.
        if (context instanceof CommonShareDialogListener) {
            mListener = (CommonShareDialogListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_dialog_common_share, container, false);
        Bundle args = requireArguments();
        boolean isParty = args.getBoolean(KEY_IS_PARTY);
        boolean isOwner = args.getBoolean(KEY_IS_OWNER);
        // The room counts only for TYPE_ROOM: type 3 with a room gives room shares; any other
        // type, or a null room, gives app shares.
        ShareRoomBean room = args.getInt(KEY_TYPE) == TYPE_ROOM ? args.getParcelable(KEY_ROOM) : null;
        if (room != null) {
            // Each share is wrapped in a Runnable so share() can dismiss the sheet before it runs.
            view.findViewById(R.id.ll_wx_friend).setOnClickListener(v -> share(() -> ShareUtil.shareRoom2WeChatSession(room, failureToast())));
            view.findViewById(R.id.ll_wx_circle).setOnClickListener(v -> share(() -> ShareUtil.shareRoom2WeChatTimeLine(room, failureToast())));
            view.findViewById(R.id.ll_qq_friend).setOnClickListener(v -> share(() -> ShareUtil.shareRoom2QQ(room, failureToast())));
            view.findViewById(R.id.ll_qq_zone).setOnClickListener(v -> share(() -> ShareUtil.shareRoom2QZone(room, failureToast())));
        } else {
            view.findViewById(R.id.ll_wx_friend).setOnClickListener(v -> share(() -> ShareUtil.shareApp2WeChatSession(failureToast())));
            view.findViewById(R.id.ll_wx_circle).setOnClickListener(v -> share(() -> ShareUtil.shareApp2WeChatTimeLine(failureToast())));
            view.findViewById(R.id.ll_qq_friend).setOnClickListener(v -> share(() -> ShareUtil.shareApp2QQ(failureToast())));
            view.findViewById(R.id.ll_qq_zone).setOnClickListener(v -> share(() -> ShareUtil.shareApp2QZone(failureToast())));
        }
        View friendsLL = view.findViewById(R.id.ll_share_friends);
        // Hidden without a room, so the listener below, which passes that room, is reached only
        // with one.
        friendsLL.setVisibility(room != null ? View.VISIBLE : View.GONE);
        friendsLL.setOnClickListener(v -> {
            // Opens the friend picker with the room, then closes the sheet.
            startActivity(new Intent(requireContext(), CommonShareFriendsActivity.class)
                    .putExtras(CommonShareFriendsActivity.createBundle(TYPE_ROOM, room)));
            dismiss();
        });
        view.findViewById(R.id.tv_report).setOnClickListener(v -> {
            // The sheet closes before the listener is told; exit and close below do the same.
            dismiss();
            if (mListener != null) {
                mListener.commonShareDialogReport(this);
            }
        });
        View exitTV = view.findViewById(R.id.tv_party_exit);
        View closeTV = view.findViewById(R.id.tv_party_close);
        // E.g. isParty true, isOwner false shows exit; both true shows close; isParty false shows
        // neither.
        exitTV.setVisibility(isParty && !isOwner ? View.VISIBLE : View.GONE);
        closeTV.setVisibility(isParty && isOwner ? View.VISIBLE : View.GONE);
        exitTV.setOnClickListener(v -> {
            dismiss();
            if (mListener != null) {
                mListener.commonShareDialogPartyExit(this);
            }
        });
        closeTV.setOnClickListener(v -> {
            dismiss();
            if (mListener != null) {
                mListener.commonShareDialogPartyClose(this);
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = requireDialog().getWindow();
        // With no window there is nothing to style or place.
        if (window == null) {
            return;
        }
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Full width and bottom gravity make the dialog a bottom sheet; the attributes only take
        // effect through setAttributes.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    private void share(Runnable share) {
        // The sheet is gone before the share starts.
        dismiss();
        share.run();
    }

    /**
     * Shares report only a failure, as a toast.
     */
    private static Third.ShareListener failureToast() {
        // A new listener per share, holding no reference to the dialog; the toast uses the
        // application context because the dialog is already dismissed when a share fails.
        return new Third.ShareListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed(int code, String message) {
                Toasty.normal(Utils.getApp(), message).show();
            }
        };
    }

    /**
     * Implemented by the showing activity; each call hands back the dialog, e.g. for getOwnerId.
     */
    public interface CommonShareDialogListener {
        void commonShareDialogReport(CommonShareDialog dialog);

        void commonShareDialogPartyExit(CommonShareDialog dialog);

        void commonShareDialogPartyClose(CommonShareDialog dialog);
    }
}
