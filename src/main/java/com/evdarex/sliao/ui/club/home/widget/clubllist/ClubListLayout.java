/*
 * Shows the clubs held by ClubListManager and forwards taps to listeners. The view copies the
 * manager's list into mClubs when it is constructed and subscribes while it is attached to a
 * window. On each change it replaces its copy and redraws. A tap looks up the club at the row's
 * current position and passes it to every added listener.
 */
package com.evdarex.sliao.ui.club.home.widget.clubllist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdarex.sliao.R;
import com.evdarex.uikit.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of the user's clubs on the club tab: avatar and name per row, kept in step with
 * {@link ClubListManager}; a tap goes to the listeners.
 */
public class ClubListLayout extends RecyclerView implements ClubListManager.ClubListManagerListener {
    private final List<ClubInfo> mClubs = new ArrayList<>();
    private final List<ClubListLayoutListener> mListeners = new ArrayList<>();

    public ClubListLayout(@NonNull Context context) {
        this(context, null);
    }

    public ClubListLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new ClubAdapter());
        // Seeds the rows so the list is filled before the view is first attached.
        mClubs.addAll(ClubListManager.getInstance().getClubList());
    }

    public void addListener(ClubListLayoutListener listener) {
        mListeners.add(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ClubListManager.getInstance().addListener(this);
        // Re-reads the list on each attach to catch changes made while the view was detached and
        // no callback arrived.
        onClubListChanged(ClubListManager.getInstance().getClubList());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unsubscribing lets the manager drop its reference to a view that is off screen.
        ClubListManager.getInstance().removeListener(this);
    }

    @Override
    public void onClubListChanged(List<ClubInfo> clubList) {
        mClubs.clear();
        mClubs.addAll(clubList);
        getAdapter().notifyDataSetChanged();
    }

    private class ClubAdapter extends Adapter<ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_item_club_list, parent, false);
            // RecyclerView.ViewHolder is abstract, hence the empty subclass.
            return new ViewHolder(view) { };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            ClubInfo info = mClubs.get(position);
            ImageUtil.getInstance().loadAvatar(getContext(), info.getPortrait(),
                    (ImageView) holder.itemView.findViewById(R.id.iv_club_avatar));
            ((TextView) holder.itemView.findViewById(R.id.tv_club_name)).setText(info.getName());
            holder.itemView.setOnClickListener(v -> {
                // Reads the position at tap time rather than using the bound one, so a row that
                // has shifted since binding reports its current club. NO_POSITION, during a
                // pending update, is ignored.
                int pos = holder.getAdapterPosition();
                if (pos != NO_POSITION) {
                    // Iterates a copy so a listener may add listeners from inside its callback.
                    for (ClubListLayoutListener listener : new ArrayList<>(mListeners)) {
                        listener.onItemClick(mClubs.get(pos), pos);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mClubs.size();
        }
    }

    /**
     * Hears of a tap on a club.
     */
    public interface ClubListLayoutListener {
        void onItemClick(ClubInfo info, int pos);
    }
}
