/*
 * Shows the rooms of one group as a three-column grid, with a back button and a title. The caller
 * passes the title and room list as extras built by createBundle. initBeforeView reads them before
 * initView builds the list, and the adapter and the click handler share the same mRooms list. A
 * tap joins the room through VoiceRoomRepository, then opens the voice room, asks for a password,
 * or shows the error.
 */
package com.evdarex.sliao.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.ApiException;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ListBean;
import com.evdarex.datacenter.repository.VoiceRoomRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.home.view.RoomItemHelper;
import com.evdarex.sliao.ui.widget.CommonEnterRoomPasswordDialog;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.CommonUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class MoreRoomActivity extends BaseActivity {

    private static final String EXT_TITLE = "title";
    private static final String EXT_ROOMS = "rooms";

    private List<ListBean.GroupBean.RoomBean> mRooms;
    private BaseQuickAdapter<ListBean.GroupBean.RoomBean, BaseViewHolder> mAdapter;
    private String mTitle;

    private TextView titleTV;
    private RecyclerView roomRV;
    private ImageView returnIV;

    /**
     * Builds the extras this screen expects; the keys must match those read in initBeforeView.
     */
    public static Bundle createBundle(String title, ArrayList<ListBean.GroupBean.RoomBean> rooms) {
        Bundle bundle = new Bundle();
        bundle.putString(EXT_TITLE, title);
        bundle.putParcelableArrayList(EXT_ROOMS, rooms);
        return bundle;
    }

    @Override
    protected void initBeforeView(@Nullable Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        Intent intent = getIntent();
        // Extras must be present, as the screen is meant to be started with the createBundle
        // bundle; getExtras returns null for an intent without extras.
        Bundle extras = intent.getExtras();
        mTitle = extras.getString(EXT_TITLE);
        mRooms = extras.getParcelableArrayList(EXT_ROOMS);
    }

    @Override
    protected void initView() {
        super.initView();
        titleTV = findViewById(R.id.tv_title);
        roomRV = findViewById(R.id.rv_room);
        returnIV = findViewById(R.id.iv_return);

        returnIV.setOnClickListener(view -> finish());

        titleTV.setText(mTitle);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        roomRV.setLayoutManager(layoutManager);

        mAdapter = new BaseQuickAdapter<ListBean.GroupBean.RoomBean, BaseViewHolder>(R.layout.app_item_home_room) {


            // Passes the item position, cycling 0 to 3, to RoomItemHelper.
            @Override
            protected void convert(BaseViewHolder holder, ListBean.GroupBean.RoomBean item) {
                RoomItemHelper.adaptItem(getContext(), holder, item, (holder.getAdapterPosition() - getHeaderLayoutCount()) % 4);
            }
        };

        // The click position is used as an index into mRooms, the same list handed to setList
        // below.
        mAdapter.setOnItemClickListener((adapter, view, position) -> enterRoom(mRooms.get(position).getId()));
        mAdapter.setList(mRooms);
        roomRV.setAdapter(mAdapter);
    }

    private void enterRoom(long roomId) {
        // Joins with no password. The result is observed on the main thread and disposed on
        // ON_DESTROY, so callbacks do not reach a destroyed activity.
        VoiceRoomRepository.getInstance()
                .joinRoom(roomId, null)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(result -> {
                    RouterUtil.getInstance().toVoiceRoom(this);
                }, throwable -> {
                    if (throwable instanceof ApiException) {
                        // An ApiException with code 7 opens the password dialog for this room
                        // instead of a toast; the room id is passed through setUserId.
                        if (((ApiException) throwable).getCode() == 7) {
                            CommonEnterRoomPasswordDialog.newInstance()
                                    .setUserId(roomId)
                                    .show(getSupportFragmentManager(), "CommonEnterRoomPasswordDialog");
                            return;
                        }
                    }
                    // Any other failure, including errors that are not ApiException, is shown as a
                    // toast.
                    CommonUtil.toastThrowable(this, throwable);
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_more_room;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }
}
