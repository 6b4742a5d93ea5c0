/*
 * Draws a room's chat in a RecyclerView found in the activity, fed from the lists its owner passes
 * in. Each new list replaces the adapter's copy, redraws every row, scrolls to the last row when
 * messages are shown, and then calls the listener's checkMessageLength. A row shows the sender's
 * name when there is one, an emotion name or the text as its content, and a collect button only on
 * tip messages. The listener supplies room collecting, the shown-messages flag, the user card and
 * the emotion-played report.
 */
package com.evdarex.sliao.ui.room.helper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.room.model.RoomMessageViewModel;
import com.evdarex.sliao.util.EmotionUtil;
import com.evdarex.uikit.util.CommonUtil;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.util.ArrayList;
import java.util.List;

import es.dmoral.toasty.Toasty;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Shows a room's chat in the screen's R.id.rv_message: the welcome tip with its collect button,
 * texts, emotions and gifts. Tapping a sender opens their card.
 */
public class RoomMessageHelper {
    private final FragmentActivity mActivity;
    private final RoomMessageListener mListener;
    private final RecyclerView mList;
    private final Adapter mAdapter = new Adapter();

    public RoomMessageHelper(FragmentActivity activity, RoomMessageListener listener) {
        mActivity = activity;
        mListener = listener;
        // Looked up once, here, so the activity's layout must already hold R.id.rv_message when
        // the helper is made.
        mList = activity.findViewById(R.id.rv_message);
        mList.setLayoutManager(new LinearLayoutManager(activity));
        mList.setAdapter(mAdapter);
    }

    public void onIsShowMessagesChanged(Boolean isShow) {
        mList.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the new list at its end, then lets the view model drop the oldest lines.
     */
    public void onMessagesChanged(List<RoomMessageViewModel> messages) {
        // A copy, so changes to the caller's list don't reach the adapter before the next call.
        mAdapter.messages = new ArrayList<>(messages);
        mAdapter.notifyDataSetChanged();
        // Skipped while messages are hidden, and for an empty list, where size - 1 would be -1.
        if (!messages.isEmpty() && mListener.getIsShowMessages()) {
            mList.scrollToPosition(messages.size() - 1);
        }
        // Called only after the new list has been drawn.
        mListener.checkMessageLength();
    }

    private void collect() {
        // The toast and the error message run on the main thread, and the subscription ends at the
        // activity's ON_DESTROY, so an answer that comes after that is dropped.
        mListener.collectRoom()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mActivity, Lifecycle.Event.ON_DESTROY)))
                .subscribe(done -> Toasty.normal(mActivity, R.string.app_room_message_collected).show(),
                        e -> CommonUtil.toastThrowable(mActivity, e));
    }

    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<RoomMessageViewModel> messages = new ArrayList<>();

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.app_item_room_message, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            RoomMessageViewModel message = messages.get(position);
            TextView nameTV = holder.itemView.findViewById(R.id.tv_name);
            TextView contentTV = holder.itemView.findViewById(R.id.tv_content);
            TextView collectTV = holder.itemView.findViewById(R.id.tv_collect);
            // Rows are recycled, so each branch sets the name's visibility explicitly; a row with
            // no sender hides it.
            if (message.getSender() == null) {
                nameTV.setVisibility(View.GONE);
            } else {
                nameTV.setVisibility(View.VISIBLE);
                nameTV.setText(message.getSender().getShowName());
                // Captured as a value, so the click uses this row's sender and not whatever the
                // recycled view holds later.
                long userId = message.getSender().getUserId();
                nameTV.setOnClickListener(v -> mListener.showUserCardDialog(userId));
            }
            if (message.getType() == RoomMessageViewModel.TYPE_EMOTION) {
                EmotionUtil.Emotion emotion = EmotionUtil.getEmotion(message.getEmotionId());
                // An unknown emotion id shows a stock text in place of a name.
                contentTV.setText(emotion == null ? R.string.app_room_message_emotion : emotion.getName());
                // An emotion not marked as played is reported with its message id every time its
                // row is bound while it stays unmarked.
                if (!message.getIsEmotionPlayed()) {
                    mListener.onGIFEmotionCompleted(message.getId());
                }
            } else {
                contentTV.setText(message.getContent());
            }
            // Only tip rows show the collect button; the click listener is set on every row, but a
            // gone button can't be tapped.
            collectTV.setVisibility(message.getType() == RoomMessageViewModel.TYPE_TIP ? View.VISIBLE : View.GONE);
            collectTV.setOnClickListener(v -> collect());
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }

    public interface RoomMessageListener {
        /**
         * The collect request; collect subscribes to it and shows a toast when it succeeds.
         */
        Single<Boolean> collectRoom();

        /**
         * @param emotionId the emotion message's id
         */
        void onGIFEmotionCompleted(long emotionId);

        void checkMessageLength();

        boolean getIsShowMessages();

        void showUserCardDialog(long userId);
    }
}
