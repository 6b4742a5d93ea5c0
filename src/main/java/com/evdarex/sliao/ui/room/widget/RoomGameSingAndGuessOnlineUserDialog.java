/*
 * Shows who is online in a sing or guess voice-room game as a bottom dialog with two swipeable
 * tabs, players on seats and audience. The state argument picks which repository is queried. One
 * response fills both list adapters and the three count labels. The ViewPager2 pages are
 * RecyclerViews that borrow those adapters, so the adapters must exist before the pager adapter
 * binds. The tab labels and the page-change callback keep the selected tab, its underline and the
 * pager in step.
 */
package com.evdarex.sliao.ui.room.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.repository.VoiceRoomGameGuessRepository;
import com.evdarex.datacenter.repository.VoiceRoomGameSingRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.util.NumToNumImageUtile;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.ThrottleClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class RoomGameSingAndGuessOnlineUserDialog extends DialogFragment {

    /**
     * Bundle key shared by newInstance and onCreateDialog for the game state.
     */
    private static final String TAG_STATE = "state";

    private TextView onlineNumbersTV;
    private TextView onSeatTV;
    private TextView onAudienceTV;
    private View onSeatVW;
    private View onAudienceVW;
    private ViewPager2 userVP;

    /**
     * Page keys for the pager; their values match the cases in the pager adapter's convert and the
     * indices used by the tab clicks and the page callback.
     */
    private final Integer[] vpPager = {0, 1};

    /**
     * Both list adapters are filled by the repository subscription and shown by the pager pages,
     * so they outlive any one page binding.
     */
    private BaseQuickAdapter<TUser, BaseViewHolder> audiencesAdapter;
    private BaseQuickAdapter<TUser, BaseViewHolder> playersAdapter;
    private BaseQuickAdapter<Integer, BaseViewHolder> vpAdapter;

    /**
     * Keeping the state in the arguments rather than a field means it is restored with the
     * fragment when the framework recreates it.
     */
    public static RoomGameSingAndGuessOnlineUserDialog newInstance(@DialogState int state) {
        RoomGameSingAndGuessOnlineUserDialog dialog = new RoomGameSingAndGuessOnlineUserDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(TAG_STATE, state);
        dialog.setArguments(bundle);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        @SuppressLint("InflateParams")
        View view = View.inflate(getContext(), R.layout.app_dialog_room_game_sing_user, null);
        onlineNumbersTV = (TextView) view.findViewById(R.id.tv_online_numbers);
        onSeatTV = (TextView) view.findViewById(R.id.tv_on_seat);
        onAudienceTV = (TextView) view.findViewById(R.id.tv_on_audience);
        onSeatVW = view.findViewById(R.id.vw_on_seat);
        onAudienceVW = view.findViewById(R.id.vw_on_audience);
        userVP = (ViewPager2) view.findViewById(R.id.vp_user);
        // A tab click only moves the pager; the colour and underline change happens in
        // onPageSelected, so a swipe and a click give the same result.
        onSeatTV.setOnClickListener((ThrottleClickListener) v -> userVP.setCurrentItem(0));
        onAudienceTV.setOnClickListener((ThrottleClickListener) v -> userVP.setCurrentItem(1));

        playersAdapter = new BaseQuickAdapter<TUser, BaseViewHolder>(R.layout.app_item_room_game_sing_user) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, TUser item) {
                ImageUtil.getInstance().loadAvatar(requireContext(), item.getPortrait(), (ImageView) holder.getView(R.id.iv_avatar));
                holder.setText(R.id.tv_user_name, item.getNickName());
                ImageUtil.getInstance().loadImageLocal(getContext(), NumToNumImageUtile.getInstance().getCharmLevelIcon(item.getCharmLvl()), holder.getView(R.id.iv_charmc_level));
                ImageUtil.getInstance().loadImageLocal(getContext(), NumToNumImageUtile.getInstance().getWealthLevelIcon(item.getLevel()), holder.getView(R.id.iv_wealth_level));
            }
        };
        // The user id is read from the adapter at the clicked position, so it always reflects the
        // current list after setList.
        playersAdapter.setOnItemClickListener((adapter, view12, position) -> RouterUtil.getInstance().toUserHomeActivity(requireActivity(), playersAdapter.getItem(position).getUserId()));

        audiencesAdapter = new BaseQuickAdapter<TUser, BaseViewHolder>(R.layout.app_item_room_game_sing_user) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, TUser item) {
                ImageUtil.getInstance().loadAvatar(requireContext(), item.getPortrait(), (ImageView) holder.getView(R.id.iv_avatar));
                holder.setText(R.id.tv_user_name, item.getNickName());
                ImageUtil.getInstance().loadImageLocal(getContext(), NumToNumImageUtile.getInstance().getCharmLevelIcon(item.getCharmLvl()), holder.getView(R.id.iv_charmc_level));
                ImageUtil.getInstance().loadImageLocal(getContext(), NumToNumImageUtile.getInstance().getWealthLevelIcon(item.getLevel()), holder.getView(R.id.iv_wealth_level));
            }
        };
        audiencesAdapter.setOnItemClickListener((adapter, view1, position) -> RouterUtil.getInstance().toUserHomeActivity(requireActivity(), audiencesAdapter.getItem(position).getUserId()));

        // page 0 lists the players on seats, page 1 the audience
        vpAdapter = new BaseQuickAdapter<Integer, BaseViewHolder>(R.layout.app_item_recycler_view, Arrays.asList(vpPager)) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, Integer item) {
                // Each page is a plain RecyclerView from the item layout; a new vertical
                // LinearLayoutManager is set on every bind so a recycled page never keeps the
                // layout of another.
                RecyclerView itemRV = (RecyclerView) holder.getView(R.id.rv_item);
                itemRV.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
                // Only keys 0 and 1 exist in vpPager, so there is no default; any other key would
                // leave the page without an adapter.
                switch (item) {
                    case 0:
                        itemRV.setAdapter(playersAdapter);
                        break;
                    case 1:
                        itemRV.setAdapter(audiencesAdapter);
                        break;
                }
            }
        };
        userVP.setAdapter(vpAdapter);

        userVP.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The selected tab gets the full-alpha grey and a visible underline, the other tab
                // the same grey at lower alpha and a hidden underline; INVISIBLE keeps the
                // underline's space so the tabs do not shift.
                switch (position) {
                    case 0:
                        onSeatTV.setTextColor(Color.parseColor("#ff4E4E4E"));
                        onAudienceTV.setTextColor(Color.parseColor("#994E4E4E"));
                        onSeatVW.setVisibility(View.VISIBLE);
                        onAudienceVW.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        onSeatTV.setTextColor(Color.parseColor("#994E4E4E"));
                        onAudienceTV.setTextColor(Color.parseColor("#ff4E4E4E"));
                        onSeatVW.setVisibility(View.INVISIBLE);
                        onAudienceVW.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        // Bundle.getInt returns 0 when the key is absent, which is the sing value. A value
        // matching neither constant fetches nothing, leaving both lists empty and the labels at
        // their layout text.
        int state = requireArguments().getInt(TAG_STATE);
        switch (state) {
            case SHARE_DIALOG_STATE_SING:
                getSingOnlineUserNumberData();
                break;
            case SHARE_DIALOG_STATE_GUESS:
                getGuessOnlineUserNumberData();
                break;
        }

        // The inflated view is wrapped in an AlertDialog; the window's size and position are set
        // later in onStart, once the dialog's window exists.
        return new AlertDialog.Builder(requireActivity())
                .setView(view)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window settings are applied in onStart because the window is only fully set up after the
        // dialog is created. Animation and transparent background are set before the null check,
        // so they apply even when sizing is skipped.
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        window.setWindowAnimations(R.style.app_dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (layoutParams == null) {
            return;
        }
        // Full width, height from content, no dimming and gravity BOTTOM make the dialog sit like
        // a sheet at the bottom of the screen.
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.dimAmount = 0;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
    }

    /**
     * Results are moved to the main thread because the callback writes to views and adapters.
     * AutoDispose ends the subscription at ON_DESTROY, so a late response cannot reach a destroyed
     * fragment's views.
     */
    private void getSingOnlineUserNumberData() {
        VoiceRoomGameSingRepository
                .getInstance()
                .getOnlineUsers()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(data -> {
                    List<TUser> audiences = data.getAudiences();
                    List<TUser> players = data.getPlayers();
                    playersAdapter.setList(players);
                    audiencesAdapter.setList(audiences);
                    // The total counts both lists together: for 3 players and 5 audience members,
                    // the header shows 8, the seat tab 3 and the audience tab 5.
                    onlineNumbersTV.setText(String.format(Locale.getDefault(), getString(R.string.app_home_room_game_online_number), audiences.size() + players.size()));
                    onSeatTV.setText(String.format(Locale.getDefault(), getString(R.string.app_home_room_game_online_number_seats), players.size()));
                    onAudienceTV.setText(String.format(Locale.getDefault(), getString(R.string.app_home_room_game_online_number_onAudience), audiences.size()));
                }, throwable -> CommonUtil.toastThrowable(requireContext(), throwable));
    }

    /**
     * Same flow and label updates as the sing query, only against the guess repository; a change
     * to one callback should be made to the other too.
     */
    private void getGuessOnlineUserNumberData() {
        VoiceRoomGameGuessRepository
                .getInstance()
                .getOnlineUsers()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(data -> {
                    List<TUser> audiences = data.getAudiences();
                    List<TUser> players = data.getPlayers();
                    playersAdapter.setList(players);
                    audiencesAdapter.setList(audiences);
                    onlineNumbersTV.setText(String.format(Locale.getDefault(), getString(R.string.app_home_room_game_online_number), audiences.size() + players.size()));
                    onSeatTV.setText(String.format(Locale.getDefault(), getString(R.string.app_home_room_game_online_number_seats), players.size()));
                    onAudienceTV.setText(String.format(Locale.getDefault(), getString(R.string.app_home_room_game_online_number_onAudience), audiences.size()));
                }, throwable -> CommonUtil.toastThrowable(requireContext(), throwable));
    }

    /**
     * Values passed to newInstance; SING equals the getInt default, so a missing argument behaves
     * as sing.
     */
    public static final int SHARE_DIALOG_STATE_SING = 0;
    public static final int SHARE_DIALOG_STATE_GUESS = 1;

    /**
     * Source retention means the IntDef only lets lint check the callers' state values; nothing of
     * it is kept at runtime.
     */
    @IntDef({SHARE_DIALOG_STATE_SING, SHARE_DIALOG_STATE_GUESS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DialogState {
    }
}
