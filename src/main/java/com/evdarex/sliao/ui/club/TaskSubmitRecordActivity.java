/*
 * Shows a club's task submission history and previews its media. initAfterView requests the
 * records for the club id from the intent. showRecords wraps each server record in a
 * TaskRecordBean, whose constructor turns every file path into a MediaBean, and hands the list to
 * the adapter. Tapping a thumbnail puts that MediaBean into a new ImageVideoFragment inside
 * fl_preview, and back hides that container before it closes the screen.
 */
package com.evdarex.sliao.ui.club;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.voice.im.club.beans.TaskRecordsBean;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ImageUtil;
import com.previewlibrary.enitity.IThumbViewInfo;
import com.previewlibrary.view.BasePhotoFragment;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 任务提交记录: the club's task submissions, each with its submitter, task text, time and media;
 * tapping a media item shows it full screen ({@link ImageVideoFragment}), back closes it.
 */
public class TaskSubmitRecordActivity extends BaseActivity {
    private static final String EXT_CLUB_ID = "clubId";

    private long clubId;
    private View mEmpty;
    private BaseQuickAdapter<TaskRecordBean, BaseViewHolder> mAdapter;

    public static Bundle createBundle(long clubId) {
        Bundle bundle = new Bundle();
        bundle.putLong(EXT_CLUB_ID, clubId);
        return bundle;
    }

    @Override
    protected void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // Without the extra the id is 0, and that value is what gets requested.
        clubId = getIntent().getLongExtra(EXT_CLUB_ID, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_task_submit_record;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void initView() {
        super.initView();
        CustomActionBar actionbar = findViewById(R.id.actionbar);
        actionbar.setStyle(getString(R.string.app_task_submit_record_title));
        mEmpty = findViewById(R.id.tv_empty);
        RecyclerView rv = findViewById(R.id.rv_record);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // Each row shows the submitter's avatar and name, the task text, the time and a strip of
        // media thumbnails.
        mAdapter = new BaseQuickAdapter<TaskRecordBean, BaseViewHolder>(R.layout.app_item_task_submit_record) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, TaskRecordBean item) {
                ImageUtil.getInstance().loadAvatar(getContext(), item.user.getPortrait(),
                        holder.getView(R.id.iv_user_header));
                holder.setText(R.id.tv_user_name, item.user.getNickName());
                holder.setText(R.id.tv_task_desc, item.taskDesc);
                // Formats the epoch-millisecond time down to the minute.
                holder.setText(R.id.tv_task_time, TimeUtils.millis2String(item.time, "yyyy-MM-dd HH:mm"));
                LinearLayout media = holder.getView(R.id.ll_media);
                // Rows are recycled, so the previous item's thumbnails must be cleared or they
                // would pile up.
                media.removeAllViews();
                for (TaskRecordBean.MediaBean bean : item.medias) {
                    ImageView iv = new ImageView(getContext());
                    // 80dp in pixels: at density 3.0 each thumbnail is 240×240 px.
                    int size = (int) (80 * getResources().getDisplayMetrics().density);
                    iv.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ImageUtil.getInstance().loadImage(getContext(), bean.url, iv, R.mipmap.app_tx_moren);
                    // Each thumbnail captures its own MediaBean, so a tap previews exactly that
                    // file.
                    iv.setOnClickListener(v -> showPreview(bean));
                    media.addView(iv);
                }
            }
        };
        rv.setAdapter(mAdapter);
    }

    @Override
    protected void initAfterView() {
        super.initAfterView();
        // AutoDispose ends the request with the activity's lifecycle. A failure only shows a toast
        // and leaves the list as it was.
        VoiceRepository.getInstance().getClubTaskRecords(clubId)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::showRecords, e -> CommonUtil.toastThrowable(this, e));
    }

    private void showRecords(TaskRecordsBean bean) {
        List<TaskRecordBean> list = new ArrayList<>();
        // A null record list is treated as none: the adapter gets an empty list and the empty view
        // shows.
        if (bean.getRecords() != null) {
            for (TaskRecordsBean.RecordBean record : bean.getRecords()) {
                list.add(new TaskRecordBean(record));
            }
        }
        mAdapter.setList(list);
        mEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showPreview(TaskRecordBean.MediaBean bean) {
        ImageVideoFragment fragment = new ImageVideoFragment();
        Bundle args = new Bundle();
        // The MediaBean is passed under the preview library's item key, which is why it implements
        // IThumbViewInfo and Parcelable.
        args.putParcelable(BasePhotoFragment.KEY_ITEM, bean);
        fragment.setArguments(args);
        findViewById(R.id.fl_preview).setVisibility(View.VISIBLE);
        // commitNow applies the swap synchronously, and each tap replaces any earlier preview
        // fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_preview, fragment).commitNow();
    }

    @Override
    public void onBackPressed() {
        View preview = findViewById(R.id.fl_preview);
        // While a preview is visible, back only hides its container. The fragment stays until the
        // next tap replaces it.
        if (preview.getVisibility() == View.VISIBLE) {
            preview.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    /**
     * One submission as listed: submitter, task text, time and its media.
     */
    public static class TaskRecordBean {
        private final TUser user;
        private final String taskDesc;
        private final long time;
        private final List<MediaBean> medias = new ArrayList<>();

        TaskRecordBean(TaskRecordsBean.RecordBean record) {
            user = record.getUser();
            taskDesc = record.getContent();
            time = record.getTime();
            if (record.getFiles() != null) {
                for (String path : record.getFiles()) {
                    String url = ImageUtil.getInstance().buildFileFullUrl(path);
                    // Type 0 leaves videoUrl null. Any other type uses the same full URL for both
                    // the image and the video.
                    medias.add(new MediaBean(user, taskDesc, time, url, record.getType() == 0 ? null : url));
                }
            }
        }

        public List<MediaBean> getMedias() {
            return medias;
        }

        /**
         * One image or video of a submission, as the preview shows it with its submitter.
         */
        public static class MediaBean implements IThumbViewInfo {
            private final TUser user;
            private final String taskDesc;
            private final long time;
            private final String url;
            private final String videoUrl;

            MediaBean(TUser user, String taskDesc, long time, String url, String videoUrl) {
                this.user = user;
                this.taskDesc = taskDesc;
                this.time = time;
                this.url = url;
                this.videoUrl = videoUrl;
            }

            /**
             * Reads the fields in exactly the order writeToParcel writes them; changing one side
             * without the other corrupts every field after the change.
             */
            protected MediaBean(Parcel in) {
                user = in.readParcelable(TUser.class.getClassLoader());
                taskDesc = in.readString();
                time = in.readLong();
                url = in.readString();
                videoUrl = in.readString();
            }

            public TUser getUser() {
                return user;
            }

            public String getTaskDesc() {
                return taskDesc;
            }

            public long getTime() {
                return time;
            }

            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public Rect getBounds() {
                // An empty rectangle: no on-screen bounds are supplied for this item.
                return new Rect();
            }

            @Override
            public String getVideoUrl() {
                return videoUrl;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeParcelable(user, flags);
                dest.writeString(taskDesc);
                dest.writeLong(time);
                dest.writeString(url);
                dest.writeString(videoUrl);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Needed by Parcelable so the item can be rebuilt from the fragment arguments.
             */
            public static final Parcelable.Creator<MediaBean> CREATOR = new Parcelable.Creator<MediaBean>() {
                @Override
                public MediaBean createFromParcel(Parcel in) {
                    return new MediaBean(in);
                }

                @Override
                public MediaBean[] newArray(int size) {
                    return new MediaBean[size];
                }
            };
        }
    }
}
