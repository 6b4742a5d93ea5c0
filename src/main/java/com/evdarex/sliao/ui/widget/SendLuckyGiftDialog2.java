package com.evdarex.sliao.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.widget.bean.SendGiftSeatBean;

import java.util.ArrayList;

/**
 * The lucky-gift sheet: {@link SendGiftDialog2}'s shop gifts, receivers and send (gifts bought
 * with coins, whose lucky return the server decides), with the backpack tab turned into a link
 * to the explanation, which the host shows ({@link RoomLuckyGiftDialogListener}). The host must
 * implement SendGiftDialog2's listener too, which hears a shortfall and a sent gift.
 */
public class SendLuckyGiftDialog2 extends SendGiftDialog2 {

    private RoomLuckyGiftDialogListener mLuckyListener;

    public SendLuckyGiftDialog2() {
    }

    /**
     * @param toOne  true to send to the one user giveTo, false to choose among the seats
     * @param seats  the seated users to choose from
     * @param giveTo the receiver when toOne
     * @param from   where the sheet was opened from (0 a room's gift bar); not read
     * @param inRoom shown over a room, which stays visible behind it
     */
    public static SendLuckyGiftDialog2 newInstance(boolean toOne, @Nullable ArrayList<SendGiftSeatBean> seats,
                                                   @Nullable Long giveTo, int from, boolean inRoom) {
        SendLuckyGiftDialog2 dialog = new SendLuckyGiftDialog2();
        dialog.setArguments(SendGiftDialog2.newInstance(toOne ? 3 : TAB_SEATS, seats, giveTo, inRoom).getArguments());
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (!(context instanceof RoomLuckyGiftDialogListener)) {
            throw new ClassCastException(context + " must implement RoomLuckyGiftDialogListener");
        }
        mLuckyListener = (RoomLuckyGiftDialogListener) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) view.findViewById(R.id.tv_gift_item)).setText(R.string.app_widget_lucky_gift_tab);
        TextView explainTV = view.findViewById(R.id.tv_knapsack_item);
        explainTV.setText(R.string.app_widget_lucky_gift_explain_link);
        explainTV.setOnClickListener(v -> mLuckyListener.giftLuckyDialogExplain());
        return view;
    }

    /**
     * The host of the lucky-gift sheet.
     */
    public interface RoomLuckyGiftDialogListener {
        /**
         * The coins don't cover the gifts. (The sheet tells a shortfall through SendGiftDialog2's
         * giftDialogNotEnoughMoney, which the hosts answer the same way.)
         */
        void giftLuckyDialogNotEnoughMoney();

        /**
         * The user asks how lucky gifts work.
         */
        void giftLuckyDialogExplain();
    }
}
