/*
 * A vertical list of the user's conversations. Each time the view is attached to a window or
 * becomes shown, it copies the conversations from the ConversationManager singleton and redraws
 * every row. The adapter reads this layout's own copy, so the rows don't change between refreshes
 * even when the manager's list does. A tap on a row gives the conversation and its position to
 * every added listener, in the order the listeners were added.
 */
package com.evdarex.sliao.ui.message.home.widget.conversationlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdarex.sliao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's one-to-one conversations from {@link ConversationManager}, the latest first, read
 * again each time the list is shown; a tap goes to the listeners.
 */
public class ConversationLayout extends RecyclerView {
    /**
     * The list the rows are drawn from; only refresh changes it.
     */
    private final List<ConversationInfo> mConversations = new ArrayList<>();
    private final List<ConversationLayoutListener> mListeners = new ArrayList<>();

    public ConversationLayout(@NonNull Context context) {
        this(context, null);
    }

    public ConversationLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        // The adapter is set in the constructor, so once the view is built refresh always finds
        // one.
        setAdapter(new ConversationAdapter());
    }

    public void addListener(ConversationLayoutListener listener) {
        mListeners.add(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refresh();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Called for this view and for any parent whose visibility changed; also while the view
        // is built, before it has its adapter.
        if (isShown() && getAdapter() != null) {
            refresh();
        }
    }

    /**
     * The manager hands back a copy, so clearing and refilling this list leaves the manager's list
     * untouched.
     */
    private void refresh() {
        mConversations.clear();
        mConversations.addAll(ConversationManager.getInstance().getConversations());
        getAdapter().notifyDataSetChanged();
    }

    private class ConversationAdapter extends Adapter<ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_item_conversation, parent, false);
            // An empty subclass, because RecyclerView.ViewHolder is abstract.
            return new ViewHolder(view) { };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            ((TextView) holder.itemView.findViewById(R.id.tv_conversation_name)).setText(mConversations.get(position).getName());
            holder.itemView.setOnClickListener(v -> {
                // The position is read when the tap happens, because a row can move after it is
                // bound; NO_POSITION means the row no longer matches the data.
                int pos = holder.getAdapterPosition();
                if (pos != NO_POSITION) {
                    // Iterates over a copy, so a listener that adds another listener during the
                    // call doesn't break the loop.
                    for (ConversationLayoutListener listener : new ArrayList<>(mListeners)) {
                        listener.onItemClick(mConversations.get(pos), pos);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mConversations.size();
        }
    }

    /**
     * Hears of a tap on a conversation.
     */
    public interface ConversationLayoutListener {
        void onItemClick(ConversationInfo info, int position);
    }
}
