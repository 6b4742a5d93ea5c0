/*
 * Stand-in for Tencent's TUIKit (com.tencent.qcloud.tim.uikit), which no registry here serves:
 * the chat's message list, showing the app's custom messages as simple cards whose clicks reach
 * the app's listener.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.notify.ClubRedPacketNotify;
import com.evdarex.datacenter.repository.beans.AdventurePacketInfoBean;
import com.evdarex.datacenter.repository.beans.PacketInfoBean;
import com.evdarex.sliao.util.IMUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.bean.Type3010;
import com.tencent.qcloud.tim.uikit.modules.bean.Type3012;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The messages of a chat, oldest first. A text shows in a bubble; a shared room (3010), shared
 * party (3012), club red packet (3000) or adventure game red packet (3016) as a card; any other
 * message as a centred tip with its brief (IMUtil). An avatar click, a long press on a bubble or
 * card, and a card click go to the {@link OnItemClickListener}.
 */
public class MessageLayout extends RecyclerView {
    private static final String TAG = MessageLayout.class.getSimpleName();
    private static final int TYPE_RED_PACKET = 3000;
    private static final int TYPE_GAME_RED_PACKET = 3016;

    /**
     * What the user did on a message.
     */
    public interface OnItemClickListener {
        void onMessageLongClick(View view, int position, MessageInfo messageInfo);

        void onUserIconClick(View view, int position, MessageInfo messageInfo);

        /** The avatar of a red packet card: its sender's user id. */
        void onRedPackedUserIconClick(long userId);

        /** A red packet card, with the packet's id. */
        void clickRedPacketDetail(PacketInfoBean packet, long redPacketId);

        /** An adventure game red packet card, with the packet's id. */
        void clickGameRedPacketDetail(AdventurePacketInfoBean packet, long redPacketId);

        /** A shared room card, with the message (its sender is the sharer). */
        void onShareRoomClick(View view, int position, Type3010.DataBean.RoomBean room, MessageInfo messageInfo);

        void onPrivateActivityClick(View view, int position, Type3012.DataBean.PartyBean party);
    }

    private final Gson mGson = new Gson();
    private final List<MessageInfo> mMessages = new ArrayList<>();
    private boolean mGroup;
    private OnItemClickListener mListener;

    public MessageLayout(@NonNull Context context) {
        this(context, null);
    }

    public MessageLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new MessageAdapter());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mListener;
    }

    /** Shows these messages (oldest first) instead; a group chat names the senders. */
    public void setMessages(List<MessageInfo> messages, boolean group) {
        mGroup = group;
        mMessages.clear();
        mMessages.addAll(messages);
        getAdapter().notifyDataSetChanged();
        scrollToEnd();
    }

    /** Puts older messages (oldest first) above the shown ones. */
    public void addOlderMessages(List<MessageInfo> messages) {
        mMessages.addAll(0, messages);
        getAdapter().notifyItemRangeInserted(0, messages.size());
    }

    /** Adds a new message at the end, unless one with its id is shown already. */
    public void addMessage(MessageInfo message) {
        for (MessageInfo shown : mMessages) {
            if (shown.getId() != null && shown.getId().equals(message.getId())) {
                return;
            }
        }
        mMessages.add(message);
        getAdapter().notifyItemInserted(mMessages.size() - 1);
        scrollToEnd();
    }

    /** The oldest message shown, or null. */
    public MessageInfo getFirstMessage() {
        return mMessages.isEmpty() ? null : mMessages.get(0);
    }

    private void scrollToEnd() {
        if (!mMessages.isEmpty()) {
            scrollToPosition(mMessages.size() - 1);
        }
    }

    private class MessageAdapter extends RecyclerView.Adapter<MessageHolder> {
        @NonNull
        @Override
        public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new MessageHolder(inflater.inflate(R.layout.tim_item_message, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
            holder.bind(mMessages.get(position));
        }

        @Override
        public int getItemCount() {
            return mMessages.size();
        }
    }

    private class MessageHolder extends RecyclerView.ViewHolder {
        private final TextView mTip;
        private final View mRow;
        private final TextView mAvatarLeft;
        private final TextView mAvatarRight;
        private final LinearLayout mContent;
        private final TextView mName;
        private final TextView mBubble;

        MessageHolder(View itemView) {
            super(itemView);
            mTip = itemView.findViewById(R.id.tim_msg_tip);
            mRow = itemView.findViewById(R.id.tim_msg_row);
            mAvatarLeft = itemView.findViewById(R.id.tim_msg_avatar_left);
            mAvatarRight = itemView.findViewById(R.id.tim_msg_avatar_right);
            mContent = itemView.findViewById(R.id.tim_msg_content);
            mName = itemView.findViewById(R.id.tim_msg_name);
            mBubble = itemView.findViewById(R.id.tim_msg_bubble);
        }

        void bind(MessageInfo info) {
            V2TIMMessage message = info.getTimMessage();
            String senderName = !TextUtils.isEmpty(message.getNickName()) ? message.getNickName() : info.getFromUser();
            TextView avatar = info.isSelf() ? mAvatarRight : mAvatarLeft;
            View.OnClickListener avatarClick = v -> {
                if (mListener != null) {
                    mListener.onUserIconClick(v, getAdapterPosition(), info);
                }
            };
            View.OnClickListener cardClick = null;
            String text = null;
            int background = info.isSelf() ? R.drawable.tim_bg_bubble_self : R.drawable.tim_bg_bubble_other;
            if (info.getMsgType() == MessageInfo.MSG_TYPE_TEXT) {
                text = message.getTextElem().getText();
            } else if (info.getMsgType() == MessageInfo.MSG_TYPE_CUSTOM) {
                JsonObject json = parse(message);
                int type = typeOf(json);
                JsonObject data = isObject(json, "data") ? json.getAsJsonObject("data") : null;
                if (type == Type3010.TYPE && isObject(data, "room")) {
                    Type3010.DataBean.RoomBean room = mGson.fromJson(json, Type3010.class).getData().getRoom();
                    text = getContext().getString(R.string.tim_card_share_room, room.getName());
                    background = R.drawable.tim_bg_card_share;
                    cardClick = v -> {
                        if (mListener != null) {
                            mListener.onShareRoomClick(v, getAdapterPosition(), room, info);
                        }
                    };
                } else if (type == Type3012.TYPE && isObject(data, "party")) {
                    Type3012.DataBean.PartyBean party = mGson.fromJson(json, Type3012.class).getData().getParty();
                    text = getContext().getString(R.string.tim_card_share_party, party.getName());
                    background = R.drawable.tim_bg_card_share;
                    cardClick = v -> {
                        if (mListener != null) {
                            mListener.onPrivateActivityClick(v, getAdapterPosition(), party);
                        }
                    };
                } else if (type == TYPE_RED_PACKET && isObject(data, "packet")) {
                    PacketInfoBean packet = mGson.fromJson(json, ClubRedPacketNotify.class).getData().getPacket();
                    String desc = TextUtils.isEmpty(packet.getDesc())
                            ? getContext().getString(R.string.tim_card_red_packet_desc) : packet.getDesc();
                    text = getContext().getString(R.string.tim_card_red_packet, desc);
                    background = R.drawable.tim_bg_card_red;
                    senderName = packetSender(packet.getSender(), senderName);
                    avatarClick = packetSenderClick(packet.getSender());
                    cardClick = v -> {
                        if (mListener != null) {
                            mListener.clickRedPacketDetail(packet, packet.getId());
                        }
                    };
                } else if (type == TYPE_GAME_RED_PACKET && isObject(data, "packet")) {
                    AdventurePacketInfoBean packet = mGson.fromJson(data.get("packet"), AdventurePacketInfoBean.class);
                    text = getContext().getString(R.string.tim_card_game_red_packet,
                            packet.getContent() == null ? "" : packet.getContent());
                    background = R.drawable.tim_bg_card_red;
                    senderName = packetSender(packet.getSender(), senderName);
                    avatarClick = packetSenderClick(packet.getSender());
                    cardClick = v -> {
                        if (mListener != null) {
                            mListener.clickGameRedPacketDetail(packet, packet.getId());
                        }
                    };
                }
            }
            // Any message that is neither text nor one of the four recognised custom cards,
            // including image, voice and video messages, shows only as a centred one-line brief in
            // this stub, unlike TUIKit, which draws such messages with their own content views.
            if (text == null) {
                mTip.setText(brief(message));
                mTip.setVisibility(VISIBLE);
                mRow.setVisibility(GONE);
                return;
            }
            mTip.setVisibility(GONE);
            mRow.setVisibility(VISIBLE);
            mAvatarLeft.setVisibility(info.isSelf() ? INVISIBLE : VISIBLE);
            mAvatarRight.setVisibility(info.isSelf() ? VISIBLE : INVISIBLE);
            // The avatar here is a text view showing the first character of the sender's name,
            // unlike TUIKit, whose message rows load the sender's profile image.
            avatar.setText(TextUtils.isEmpty(senderName) ? "" : senderName.substring(0, 1));
            avatar.setOnClickListener(avatarClick);
            mContent.setGravity(info.isSelf() ? Gravity.END : Gravity.START);
            mName.setText(senderName);
            mName.setVisibility(mGroup && !info.isSelf() ? VISIBLE : GONE);
            mBubble.setText(text);
            mBubble.setBackgroundResource(background);
            mBubble.setTextColor(background == R.drawable.tim_bg_card_red ? 0xFFFFFFFF : 0xFF333333);
            mBubble.setOnClickListener(cardClick);
            mBubble.setClickable(cardClick != null);
            mBubble.setOnLongClickListener(v -> {
                if (mListener != null) {
                    mListener.onMessageLongClick(v, getAdapterPosition(), info);
                }
                return true;
            });
        }

        private String packetSender(TUser sender, String fallback) {
            return sender == null || TextUtils.isEmpty(sender.getShowName()) ? fallback : sender.getShowName();
        }

        /** A red packet card's avatar stands for the packet's sender. */
        private View.OnClickListener packetSenderClick(TUser sender) {
            return v -> {
                if (mListener != null && sender != null) {
                    mListener.onRedPackedUserIconClick(sender.getUserId());
                }
            };
        }
    }

    /** The custom message's "type", or 0. */
    private static int typeOf(JsonObject json) {
        try {
            return json != null && json.has("type") ? json.get("type").getAsInt() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static boolean isObject(JsonObject json, String key) {
        return json != null && json.has(key) && json.get(key).isJsonObject();
    }

    /** The custom message's JSON, or null when it is none. */
    private static JsonObject parse(V2TIMMessage message) {
        try {
            String data = new String(message.getCustomElem().getData(), StandardCharsets.UTF_8);
            return JsonParser.parseString(data).getAsJsonObject();
        } catch (RuntimeException e) {
            Log.w(TAG, "custom message is no JSON object", e);
            return null;
        }
    }

    private String brief(V2TIMMessage message) {
        try {
            return IMUtil.resolveMessageBrief(message);
        } catch (RuntimeException e) {
            // a notice whose data or the local config it names is missing
            Log.w(TAG, "no brief for message " + message.getMsgID(), e);
            return getContext().getString(R.string.tim_message_unknown);
        }
    }
}
