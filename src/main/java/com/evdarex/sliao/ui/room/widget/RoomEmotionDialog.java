/*
 * Bottom panel that lists EmotionUtil's groups in a grid and reports a tapped group's id to the
 * hosting context. onAttach requires that context to implement RoomEmotionDialogListener and keeps
 * it as the listener. onCreateView builds the grid and adapter, and onStart restyles the dialog
 * window each time the dialog starts. Nothing here dismisses the dialog; closing is left to the
 * listener.
 */
package com.evdarex.sliao.ui.room.widget;

import android.content.Context;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdarex.sliao.R;
import com.evdarex.sliao.util.EmotionUtil;

/**
 * The room's emotion panel at the bottom: the emotion groups of {@link EmotionUtil}, four a
 * row. Tapping one tells the host ({@link RoomEmotionDialogListener}) the group, which picks
 * the emotion to send and closes the panel.
 */
public class RoomEmotionDialog extends DialogFragment {
    private static final int COLUMNS = 4;

    private RoomEmotionDialogListener mListener;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; callers use
     * newInstance.
     */
    public RoomEmotionDialog() {
    }

    public static RoomEmotionDialog newInstance() {
        return new RoomEmotionDialog();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fails at attach time when the host is not a listener, rather than on the first tap.
        if (!(context instanceof RoomEmotionDialogListener)) {
            throw new ClassCastException(context + " must implement RoomEmotionDialogListener");
        }
        mListener = (RoomEmotionDialogListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the title bar; a theme of 0 keeps the default dialog theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_room_dialog_emotion, container, false);
        RecyclerView emotionRV = view.findViewById(R.id.rv_emotion);
        emotionRV.setLayoutManager(new GridLayoutManager(getContext(), COLUMNS));
        BaseQuickAdapter<EmotionUtil.Group, BaseViewHolder> adapter =
                new BaseQuickAdapter<EmotionUtil.Group, BaseViewHolder>(R.layout.app_room_dialog_item_emotion, EmotionUtil.getGroups()) {
                    @Override
                    protected void convert(@NonNull BaseViewHolder holder, EmotionUtil.Group group) {
                        holder.setImageResource(R.id.iv_emotion, group.getIcon());
                        holder.setText(R.id.tv_name, group.getName());
                    }
                };
        // Passes the group's id rather than the grid position, so the host looks the group up
        // itself.
        adapter.setOnItemClickListener((a, v, position) ->
                mListener.roomEmotionDialogEmotionClicked(adapter.getItem(position).getId()));
        emotionRV.setAdapter(adapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is shaped here, once the dialog exists. A null window leaves the default size
        // and look.
        Window window = requireDialog().getWindow();
        if (window == null) {
            return;
        }
        window.setWindowAnimations(R.style.dialog_animation);
        // Removes the default dialog background, so only what the layout draws is shown.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full width, wrapped height and bottom gravity pin the panel to the screen's bottom edge.
        // A dimAmount of 0.2 only lightly dims the room behind it.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        lp.dimAmount = 0.2f;
        window.setAttributes(lp);
    }

    /**
     * The host sends an emotion of the group and closes the panel.
     */
    public interface RoomEmotionDialogListener {
        void roomEmotionDialogEmotionClicked(long groupId);
    }
}
