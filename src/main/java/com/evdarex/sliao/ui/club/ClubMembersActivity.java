/*
 * Shows a club's member list or its secretary list, chosen by the type extra, and lets the viewer
 * swipe rows to delete them. A caller builds the extras with createBundle, and initBeforeView
 * reads them back. initView titles the bar by type, initAfterView builds the adapter, and onResume
 * fetches the list on every resume. Each row's swipe is gated by roleType, selfId and managerIds,
 * and the swipe's delete button calls deleteMember, which asks the repository to act and drops the
 * row by user id once the call succeeds.
 */
package com.evdarex.sliao.ui.club;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.repository.IMRepository;
import com.evdarex.datacenter.repository.UserRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.sliao.util.NumToNumImageUtile;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SizeUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class ClubMembersActivity extends BaseActivity {

    private CustomActionBar mActionbar;
    private SmartRefreshLayout mSrlRefresh;
    private RecyclerView mRvFamilyMembers;
    private BaseQuickAdapter<TUser, BaseViewHolder> mFamilyAdapter;
    private List<TUser> tUserList =new ArrayList<>();
    private int type;
    private long selfId;
    private long clubId;
    private int roleType;
    /**
     * Manager ids used by the row binder when roleType is 1; first taken from the extras, then
     * replaced by each secretary fetch.
     */
    private long[] managerIds;

    private static final String EXT_TYPE = "type";
    private static final String EXT_USER_LIST = "tUserList";
    private static final String EXT_SELF_ID = "selfId";
    private static final String EXT_CLUB_ID = "clubId";
    private static final String EXT_ROLE_TYPE = "roleId";
    private static final String EXT_MANAGER_IDS = "ManagerIds";

    /**
     * Builds the launch extras; each key must match the one read back in initBeforeView.
     */
    public static Bundle createBundle(int type, ArrayList<TUser> tUserList, long selfId,long clubId,int roleId,long[] managerIds) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXT_TYPE, type);
        bundle.putParcelableArrayList(EXT_USER_LIST, tUserList);
        bundle.putLong(EXT_SELF_ID, selfId);
        bundle.putLong(EXT_CLUB_ID, clubId);
        bundle.putInt(EXT_ROLE_TYPE, roleId);
        bundle.putLongArray(EXT_MANAGER_IDS, managerIds);
        return bundle;
    }


    @Override
    protected void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // Each read throws NullPointerException if the activity was started without extras; a
        // single missing key falls back to the Bundle default, 0 for numbers and null for the list
        // and array.
        type = Objects.requireNonNull(getIntent().getExtras()).getInt(EXT_TYPE);
        tUserList = Objects.requireNonNull(getIntent().getExtras()).getParcelableArrayList(EXT_USER_LIST);
        selfId = Objects.requireNonNull(getIntent().getExtras()).getLong(EXT_SELF_ID);
        clubId = Objects.requireNonNull(getIntent().getExtras()).getLong(EXT_CLUB_ID);
        roleType = Objects.requireNonNull(getIntent().getExtras()).getInt(EXT_ROLE_TYPE);
        managerIds = Objects.requireNonNull(getIntent().getExtras()).getLongArray(EXT_MANAGER_IDS);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_club_members;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void initView() {
        super.initView();
        mActionbar = findViewById(R.id.actionbar);
        mSrlRefresh = findViewById(R.id.srl_refresh);
        mRvFamilyMembers = findViewById(R.id.rv_family_members);

        // type 0 lists all members, otherwise the club secretaries
        if (type == 0){
            mActionbar.setStyle(getString(R.string.app_club_members_title));
        }else {
            // In secretary mode the bar gets an add icon that opens the add-secretary screen for
            // this club.
            mActionbar.setStyle(getString(R.string.app_club_secretary_title), R.mipmap.app_club_add_sec_icon,view ->
                    RouterUtil.getInstance().toAddSecretary(this,clubId));
        }
    }

    @Override
    protected void initAfterView() {
        super.initAfterView();
        initRv();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume rather than once means the list is fetched again each time the
        // screen returns to the foreground, such as after adding a secretary.
        if (type ==0){
            getMemebers();
        }else {
            getSecretary();
        }
    }

    private void getMemebers() {
        // Fetches the club's members and handles them on the main thread; AutoDispose ties the
        // subscription to this activity's lifecycle so it is cancelled when the activity goes
        // away, and an error is only shown as a toast.
        IMRepository.getInstance().getGroupMembers(clubId)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(s -> {
                            // An empty result clears the list and sets the empty view. A non-empty
                            // one replaces the whole list through setList.
                            if (s.size() == 0) {
                                mFamilyAdapter.setList(s);
                                mFamilyAdapter.setEmptyView(R.layout.app_recyclerview_empty);
                            } else {
                                mFamilyAdapter.setList(s);
                            }
                        }, e ->
                                CommonUtil.toastThrowable(this, e)
                );
    }

    private void getSecretary() {
        IMRepository.getInstance().getGroupDetail(clubId)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(b -> {
                    // The detail holds manager ids as a primitive long array, so they are boxed
                    // into a list for the user lookup.
                    List<Long> list = new ArrayList<>();
                    for (long id : b.getManagerIds()){
                        list.add(id);
                    }
                    // Refreshing managerIds here keeps the roleType 1 swipe rule in step with the
                    // managers the server just returned.
                    managerIds = b.getManagerIds();
                    // A second request, started only after the detail arrives, turns the ids into
                    // user records, preferring locally stored ones; the adapter list is then
                    // replaced with the result.
                    UserRepository.getInstance().getUserInfosPreferLocal(list)
                            .observeOn(AndroidSchedulers.mainThread())
                            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                            .subscribe(s ->{
                        mFamilyAdapter.setList(s);
                    }, e ->
                                    CommonUtil.toastThrowable(this, e));
                }, e ->
                        CommonUtil.toastThrowable(this, e)
        );
    }

    private void initRv() {
        mSrlRefresh.setRefreshHeader(new ClassicsHeader(this));
        mSrlRefresh.setRefreshFooter(new ClassicsFooter(this));
        // Refresh is turned off and no more data is flagged, so the layout gives only the bounce;
        // each fetch loads the full list in one go.
        mSrlRefresh.setNoMoreData(true);
        mSrlRefresh.setEnableRefresh(false);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        mRvFamilyMembers.setLayoutManager(manager);
        mFamilyAdapter = new BaseQuickAdapter<TUser, BaseViewHolder>(R.layout.app_item_club_members) {
            @Override
            protected void convert(BaseViewHolder holder, TUser data) {
                // Binds avatar, charm level icon, wealth level icon and nickname for one row.
                ImageUtil.getInstance().loadRoundImage(ClubMembersActivity.this,data.getPortrait(), holder.getView(R.id.iv_avatar), SizeUtils.dp2px(26),R.mipmap.app_tx_moren);
                ImageUtil.getInstance().loadImageLocal(getContext(), NumToNumImageUtile.getInstance().getCharmLevelIcon(data.getCharmLvl()),((ImageView)holder.getView(R.id.iv_user_charm)));
                ImageUtil.getInstance().loadImageLocal(getContext(), NumToNumImageUtile.getInstance().getWealthLevelIcon(data.getLevel()),((ImageView)holder.getView(R.id.iv_user_level)));
                holder.setText(R.id.tv_club_member_name,data.getNickName());
                EasySwipeMenuLayout view = holder.getView(R.id.es);
                // swipe-to-delete depends on the viewer's role in the club
                if (roleType == 0){
                    // Role 0 can delete no one.
                    view.setCanLeftSwipe(false);
                }else if (roleType == 1){
                    // Role 1 may delete any row whose user is not a manager: for managerIds {5, 9}
                    // and a row with user 9, the pass for 5 enables swipe and the pass for 9
                    // disables it and returns; for user 7 both passes leave it enabled.
                    for (long s : managerIds){
                        if (data.getUserId() == s){
                            view.setCanLeftSwipe(false);
                            return;
                        }else {
                            view.setCanLeftSwipe(true);
                        }
                    }
                }else if (roleType == 2){
                    // Role 2 may delete anyone except their own row.
                    if (data.getUserId() == selfId){
                        view.setCanLeftSwipe(false);
                    }else {
                        view.setCanLeftSwipe(true);
                    }
                }
            }
        };
        // The swipe menu's right button deletes the row and the avatar opens that user's home
        // page.
        mFamilyAdapter.addChildClickViewIds(R.id.ll_right);
        mFamilyAdapter.addChildClickViewIds(R.id.iv_avatar);
        mFamilyAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()) {
                case R.id.ll_right:
                    deleteMember(position);
                    break;
                case R.id.iv_avatar:
                    RouterUtil.getInstance().toUserHomeActivity(this,mFamilyAdapter.getItem(position).getUserId());
                    break;
            }
        });
        mRvFamilyMembers.setAdapter(mFamilyAdapter);
    }

    private void deleteMember(int position) {
        // The user id is read now, while position still points at the tapped row.
        long userId = mFamilyAdapter.getItem(position).getUserId();
        // Type 1 is the secretary list, so setGroupManagers is called with 1 and this one user id;
        // otherwise the user is removed from the club through deleteGroupMembers.
        if (type ==1 ){
            IMRepository.getInstance().setGroupManagers(clubId,1,Collections.singletonList(userId))
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(s -> {
                                // The row is found again by user id because the list may have
                                // changed while the request was pending; if the user is gone,
                                // nothing is removed.
                                int index = indexOfUser(userId);
                                if (index >= 0) {
                                    mFamilyAdapter.getData().remove(index);
                                    mFamilyAdapter.notifyItemRemoved(index);
                                }
                                // Rebinds the first row with the new list size as the payload.
                                mFamilyAdapter.notifyItemChanged(0, mFamilyAdapter.getData().size());
                                // Once the last row is gone, the empty view is shown.
                                if (mFamilyAdapter.getData().size() == 0) {
                                    mFamilyAdapter.setEmptyView(R.layout.app_recyclerview_empty);
                                }
                            },
                            e -> CommonUtil.toastThrowable(this, e)

                    );
        }else {
            IMRepository.getInstance().deleteGroupMembers(clubId,Collections.singletonList(userId))
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(s -> {
                                int index = indexOfUser(userId);
                                if (index >= 0) {
                                    mFamilyAdapter.getData().remove(index);
                                    mFamilyAdapter.notifyItemRemoved(index);
                                }
                                mFamilyAdapter.notifyItemChanged(0, mFamilyAdapter.getData().size());
                                if (mFamilyAdapter.getData().size() == 0) {
                                    mFamilyAdapter.setEmptyView(R.layout.app_recyclerview_empty);
                                }
                            },
                            e -> CommonUtil.toastThrowable(this, e)

                    );
        }

    }

    /**
     * Linear search of the adapter data by user id; returns the first match's index, or -1 if none
     * matches.
     */
    private int indexOfUser(long userId) {
        List<TUser> data = mFamilyAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getUserId() == userId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes the viewer's own entry in place through the iterator and returns the same list; an
     * empty list is returned untouched.
     */
    private List<TUser> filterList(List<TUser> list) {
        if (list.size() > 0) {
            for (Iterator<TUser> tUserIterator = list.iterator(); tUserIterator.hasNext(); ) {
                TUser next = tUserIterator.next();
                if (next.getUserId() == selfId) {
                    tUserIterator.remove();
                }
            }
        }
        return list;
    }
}
