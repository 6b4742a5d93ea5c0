package com.evdarex.sliao.ui.widget;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Test host for the shared dialogs: it hears what they tell the screen that shows them, as the
 * app's screens do, and keeps it.
 */
public class WidgetHostActivity extends AppCompatActivity implements UserSignInDialog.UserSignInDialogListener {
    final List<String> heard = new ArrayList<>();

    @Override
    public void userSignInDialogClose() {
        heard.add("signInClose");
    }
}
