package com.evdarex.sliao.ui.room;

import androidx.appcompat.app.AppCompatActivity;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.sliao.ui.room.games.box.RoomBoxCreateDialog;
import com.evdarex.sliao.ui.room.widget.RoomBaomaiDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Test host for the room's extra dialogs, standing for the normal room screen that shows them, which
 * this version lacks: it hears
 * what they tell it and keeps it. A user held onto a seat leaves the hold-to-mic list, as the room
 * screen would have it once the user sits.
 */
public class RoomExtrasHostActivity extends AppCompatActivity implements RoomBaomaiDialog.RoomBaomaiDialogListener,
        RoomBoxCreateDialog.RoomBoxCreateDialogListener {
    final List<String> heard = new ArrayList<>();

    @Override
    public void roomBaomaiDialogMicHold(TUser user, int seatNo, RoomBaomaiDialog roomBaomaiDialog) {
        heard.add("hold " + user.getUserId() + " on " + seatNo);
        roomBaomaiDialog.refreshData(user);
    }

    @Override
    public void roomBoxCreateDialogNotice() {
        heard.add("notice");
    }

    @Override
    public void roomBoxCreateDialogNotEnoughMoney() {
        heard.add("notEnoughMoney");
    }

    @Override
    public void roomBoxCreateDialogSuccess() {
        heard.add("success");
    }
}
