/*
 * Builds the invite-friends screen: it looks up the action bar and record list from the activity
 * layout, then inflates a separate header layout and binds its invite button, code text, copy
 * button and code-entry text. It titles the action bar and gives the list a vertical layout
 * manager and an adapter for record rows, wiring child clicks on each row's avatar and reward
 * button through one listener. The two overrides at the end give the base class the layout and the
 * status bar view ids.
 */
package com.evdarex.sliao.ui.home.userTask;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;

public class InvitationFriendActivity extends BaseActivity {
    private CustomActionBar mActionbar;
    private RecyclerView invitationRV;
    private View header;
    private Button invitationBTN;
    private TextView myCodeTV;
    private Button copyCodeBTN;
    private TextView inputMyInvitationCodeTV;
    private BaseQuickAdapter<Object, BaseViewHolder> mAdapter;

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        mActionbar = findViewById(R.id.actionbar);
        invitationRV = findViewById(R.id.rv_invitation_record);
        // The header is its own inflated view tree, so its child views are looked up on header
        // rather than through the activity's findViewById.
        header = getLayoutInflater().inflate(R.layout.app_item_invitation_friend_header, null);
        invitationBTN = header.findViewById(R.id.btn_invitation);
        myCodeTV = header.findViewById(R.id.tv_my_code);
        copyCodeBTN = header.findViewById(R.id.btn_copy_code);
        inputMyInvitationCodeTV = header.findViewById(R.id.tv_input_my_invitation_code);
        mActionbar.setStyle(getString(R.string.app_home_user_task_invitation));
        invitationRV.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mAdapter = new BaseQuickAdapter<Object, BaseViewHolder>(R.layout.app_item_invitation_record) {

            @Override
            protected void convert(@NonNull BaseViewHolder baseViewHolder, Object o) {

            }
        };
        // The adapter only forwards clicks to the child click listener for view ids registered
        // here, so a new clickable view in the row layout needs its id added to this call.
        mAdapter.addChildClickViewIds(R.id.iv_avatar, R.id.btn_obtain_reward);
        // The clicked child's id picks the branch; i is the row's adapter position.
        mAdapter.setOnItemChildClickListener((baseQuickAdapter, view, i) -> {
            switch (view.getId()) {
                case R.id.iv_avatar:
                    break;
                case R.id.btn_obtain_reward:

                    break;
            }

        });
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_invitation_friend;
    }
}
