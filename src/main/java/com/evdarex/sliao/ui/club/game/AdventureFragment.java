/*
 * Shows one category of game cards as a swipeable stack and lets the hosting screen read the top
 * card. The category number comes from the fragment arguments and is sent to VoiceRepository. On
 * success the returned templates fill list, and initRv builds the adapter, card layout manager and
 * swipe helper around that same list. When the stack is swiped empty, the fragment loads again and
 * rebinds. Results are observed on the main thread, so list is only changed there.
 */
package com.evdarex.sliao.ui.club.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.business.voice.im.adventure.beans.TemplatesBean;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.sliao.R;
import com.evdarex.uikit.Fragment.BaseFragment;
import com.evdarex.uikit.util.CommonUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.yuqirong.cardswipelayout.CardItemTouchHelperCallback;
import me.yuqirong.cardswipelayout.CardLayoutManager;
import me.yuqirong.cardswipelayout.OnSwipeListener;

public class AdventureFragment extends BaseFragment {

    /**
     * Index into list of the card the host reads; every assignment in this fragment sets it to 0,
     * so the host gets the first remaining entry.
     */
    private int position = 0;
    private static final String ARG_TYPE = "type";
    /**
     * Template category that is requested from the server and also picks the card title; it is
     * read from the arguments before the view is built.
     */
    private int type;

    private RecyclerView recyclerView;
    private CardLayoutManager cardLayoutManager; // 管理器
    private ItemTouchHelper itemTouchHelper;

    /**
     * The adapter, the swipe callback and the getters all read this one instance, and it is never
     * reassigned, so they always see the same cards.
     */
    private List<TemplatesBean.TemplateBean> list = new ArrayList<>();
    /**
     * Last successful response; it is set before list first gains entries, so it is non-null
     * whenever list is non-empty.
     */
    private TemplatesBean templatesBean;


    /**
     * Puts type into the arguments so it survives fragment recreation; initBeforeView reads it
     * back with requireArguments.
     */
    public static AdventureFragment newInstance(int type) {
        AdventureFragment fragment = new AdventureFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        type = requireArguments().getInt(ARG_TYPE);
    }

    @Override
    protected void initView() {
        super.initView();
        initData();
    }

    private void initRv(){
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        MyAdapter adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);

        // The callback gets the same adapter and list, so a swipe acts on exactly the data the
        // adapter binds.
        CardItemTouchHelperCallback cardItemTouchHelperCallback = new CardItemTouchHelperCallback<TemplatesBean.TemplateBean>(adapter, list);
        cardItemTouchHelperCallback.setOnSwipedListener(new OnSwipeListener<TemplatesBean.TemplateBean>() {
            @Override
            public void onSwiping(RecyclerView.ViewHolder viewHolder, float ratio, int direction) {
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, TemplatesBean.TemplateBean o, int direction) {
                // After each swipe the top card shown is the first remaining entry of list.
                position = 0;
            }

            @Override
            public void onSwipedClear() {
                position = 0;
                // Runs 100 ms later on the main thread. With list empty, initData starts a new
                // request whose success runs initRv again; the notify here refreshes the adapter
                // captured by this callback.
                recyclerView.postDelayed(() -> {
                    initData();
                    adapter.notifyDataSetChanged();
                }, 100);
            }
        });
        // initRv runs after every successful load, so the helper from an earlier run is detached
        // first; otherwise two helpers would handle touches on one RecyclerView.
        if (itemTouchHelper != null) {
            itemTouchHelper.attachToRecyclerView(null);
        }
        ItemTouchHelper touchHelper = new ItemTouchHelper(cardItemTouchHelperCallback);
        cardLayoutManager = new CardLayoutManager(recyclerView, touchHelper);
        recyclerView.setLayoutManager(cardLayoutManager);
        touchHelper.attachToRecyclerView(recyclerView);
        // Kept so the next call to initRv can detach it.
        itemTouchHelper = touchHelper;
    }
    private void initData(){
        // An empty list means nothing has loaded yet or the stack was swiped clear, so the
        // templates are requested again.
        if (list.size() == 0){
            // AutoDispose ties the subscription to this fragment's lifecycle. On error only a
            // toast appears, list stays empty and no adapter is set, so hasCards keeps returning
            // false.
            VoiceRepository.getInstance().getAdventureTemplates(type)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(
                            templatesBean -> {
                                this.templatesBean = templatesBean;
                                // Appends the whole template array, so a response with 5 templates
                                // gives 5 cards, with the first one on top.
                                list.addAll(Arrays.asList(templatesBean.getTemplates()));
                                initRv();
                            },
                            e -> CommonUtil.toastThrowable(getContext(), e)
                    );
        }else {
            // No request is made here: the cached response is appended to the entries list already
            // holds, and initRv is not run again.
            list.addAll(Arrays.asList(templatesBean.getTemplates()));
        }

    }

    /**
     * False while list is empty, e.g. before the templates load or after a failed request.
     */
    public boolean hasCards() {
        return !list.isEmpty();
    }

    /**
     * Throws IndexOutOfBoundsException while list is empty; see hasCards.
     */
    public String getGameContent() {
        return list.get(position).getContent();
    }
    /**
     * Same empty-list rule as getGameContent; returns the type field of the card at position.
     */
    public int getTaskType() {
        return list.get(position).getType();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_fragment_adventure;
    }

    /**
     * Inner class, so it reads list and type directly; the item count follows list as the swipe
     * callback changes it.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
            View view = LayoutInflater.from(group.getContext()).inflate(R.layout.app_adv_item, group, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            TextView tv_adv_content = holder.tv_adv_content;
            TextView tv_adv_title = holder.tv_adv_title;
            tv_adv_content.setText(list.get(position).getContent());
            // The title depends only on the fragment's category: 0 gives the truth title, and any
            // other value gives the dare title.
            if (type == 0) {
                tv_adv_title.setText("真心话");
            } else {
                tv_adv_title.setText("大冒险");
            }
        }
        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Looks up the two text views once per holder, so binding does no view lookups.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_adv_content;
            TextView tv_adv_title;

            MyViewHolder(View itemView) {
                super(itemView);
                tv_adv_content = itemView.findViewById(R.id.tv_adv_content);
                tv_adv_title = itemView.findViewById(R.id.tv_adv_title);
            }
        }
    }
}
