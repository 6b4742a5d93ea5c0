/*
 * Controls background music that the voice SDK mixes into the room for the current user. A lazily
 * created singleton holds the play state, play mode, volume and current track, and reports changes
 * and errors to registered listeners. The play, playLast and playNext commands first pass
 * checkMixingAuthority (the user is in a room and sits on a seat), then drive the SDK. The SDK
 * reports mixing state back through a listener set up in the constructor, which updates the state
 * and, on finish or failure, moves on according to the play mode. Event bus subscriptions keep the
 * track in step with the music list and pause or stop playback when the user leaves a seat or the
 * room.
 */
package com.evdarex.sliao.util;

import android.util.Log;

import androidx.annotation.IntDef;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ThreadUtils;
import com.evdarex.datacenter.DataCenter;
import com.evdarex.datacenter.IVoiceSDK;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.SelfMusicListChangedEvent;
import com.evdarex.datacenter.event.VoiceRoomLeavedEvent;
import com.evdarex.datacenter.event.VoiceRoomRefreshedEvent;
import com.evdarex.datacenter.http.modules.base.user.music.beans.ListBean;
import com.evdarex.datacenter.notify.RoomSeatStandUpNotify;
import com.evdarex.datacenter.proxy.beans.SelfInfo;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.VoiceRoomRepository;
import com.evdarex.datacenter.repository.beans.VoiceRoomDetailBean;
import com.evdarex.datacenter.utils.CommonUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicPlayer {
	
	/**
	 * Codes passed to onError: MUSIC_LIST comes from a failed list refresh in getPlayingMusic,
	 * MUSIC_PLAY from a failed track in single-loop mode, and NOT_IN_ROOM and NOT_BROADCASTER from
	 * checkMixingAuthority.
	 */
	public static final int ERROR_CODE_OK = 0;
	public static final int ERROR_CODE_UNKNOWN = 1;
	public static final int ERROR_CODE_MUSIC_LIST = 2;
	public static final int ERROR_CODE_MUSIC_PLAY = 3;
	public static final int ERROR_CODE_NOT_IN_ROOM = 4;
	public static final int ERROR_CODE_NOT_BROADCASTER = 5;
	
	@IntDef({ERROR_CODE_OK, ERROR_CODE_UNKNOWN, ERROR_CODE_MUSIC_LIST, ERROR_CODE_MUSIC_PLAY,
			ERROR_CODE_NOT_IN_ROOM, ERROR_CODE_NOT_BROADCASTER})
	@Retention(RetentionPolicy.SOURCE)
	public @interface ErrorCode {}
	
	/**
	 * mPlayState changes only through setPlayState, driven by SDK callbacks and room events; play
	 * and pause ask the SDK and wait for its report.
	 */
	public static final int PLAY_STATE_STOP = 0;
	public static final int PLAY_STATE_PLAY = 1;
	public static final int PLAY_STATE_PAUSE = 2;
	
	@IntDef({PLAY_STATE_STOP, PLAY_STATE_PLAY, PLAY_STATE_PAUSE})
	@Retention(RetentionPolicy.SOURCE)
	public @interface PlayState {}
	
	/**
	 * The mode decides what a finished or failed track leads to; playLast and playNext treat
	 * single loop like list loop and step through the list.
	 */
	public static final int PLAY_MODE_SINGLE_LOOP = 0;//单曲循环
	public static final int PLAY_MODE_LIST_LOOP = 1;//列表循环
	public static final int PLAY_MODE_RANDOM = 2;//随机
	
	@IntDef({PLAY_MODE_SINGLE_LOOP, PLAY_MODE_LIST_LOOP, PLAY_MODE_RANDOM})
	@Retention(RetentionPolicy.SOURCE)
	public @interface PlayMode {}
	
	/**
	 * Every callback has an empty default, so a listener overrides only what it needs.
	 */
	public static interface MusicPlayerListener {
		@MainThread
		default void onError(@ErrorCode int code) {}
		
		@MainThread
		default void onPlayStateChanged(@PlayState int playState) {}
		
		@MainThread
		default void onPlayingMusicChanged(@Nullable ListBean.MusicBean musicBean) {}
	}
	
	private static final String TAG = MusicPlayer.class.getSimpleName();
	private static MusicPlayer sInstance;
	private @PlayState int mPlayState;
	private @PlayMode int mPlayMode;
	/**
	 * The track survives a stop, so play() from the stopped state restarts it.
	 */
	private @Nullable ListBean.MusicBean mPlayingMusic;
	/**
	 * Kept in 0..100 by setVolume and reapplied before every start.
	 */
	private int mVolume = 50;
	/**
	 * Callers iterate over a copy so a callback may add or remove listeners without a
	 * ConcurrentModificationException.
	 */
	private final @NonNull List<MusicPlayerListener> mListeners = new ArrayList<>();
	
	/**
	 * The first call runs the constructor, which needs DataCenter's voice SDK to exist; otherwise
	 * requireNonNull throws.
	 */
	public static MusicPlayer getInstance() {
		if (sInstance == null) {
			sInstance = new MusicPlayer();
		}
		return sInstance;
	}
	
	private MusicPlayer() {
		// mPlayState already defaults to 0 (STOP), so this fires no callback, and no listener
		// exists yet anyway.
		setPlayState(PLAY_STATE_STOP);
		mPlayMode = PLAY_MODE_LIST_LOOP;
		// Preselects the first cached track without starting it.
		List<ListBean.MusicBean> getMusicList = SelfRepository.getInstance().getMusicList();
		if (getMusicList != null && getMusicList.size() > 0) {
			setPlayingMusic(getMusicList.get(0));
		}
		
		//监听音乐播放状态变化
		Objects.requireNonNull(DataCenter.getInstance().getVoiceSDK()).addListener(new IVoiceSDK.VoiceSDKListener() {
			@Override
			public void onAudioMixingStateChanged(int state, int errorCode) {
				super.onAudioMixingStateChanged(state, errorCode);
				// The SDK may call back off the main thread; posting here keeps state changes and
				// listener calls on the main thread, matching @MainThread.
				ThreadUtils.runOnUiThread(() -> {
					switch (state) {
						// playing
						case 1: {
							setPlayState(PLAY_STATE_PLAY);
							break;
						}
						// finished
						case 3: {
							// Single loop replays through startAudioMixing directly, skipping the
							// authority check; the other modes go through playNext, which rechecks
							// it, so a user who lost the seat stays stopped and gets an error.
							switch (mPlayMode) {
								case PLAY_MODE_SINGLE_LOOP: {
									if (mPlayingMusic != null) {
										startAudioMixing();
									} else {
										setPlayState(PLAY_STATE_STOP);
									}
									break;
								}
								case PLAY_MODE_LIST_LOOP:
								case PLAY_MODE_RANDOM: {
									setPlayState(PLAY_STATE_STOP);
									playNext();
									break;
								}
								default: {
									CommonUtil.debugThrow("Wrong play mode: " + mPlayMode);
									break;
								}
							}
							break;
						}
						// paused
						case 2: {
							setPlayState(PLAY_STATE_PAUSE);
							break;
						}
						// failed
						case 0: {
							// A failure in single loop stops and reports instead of retrying the
							// same track; the list modes skip to the next one.
							switch (mPlayMode) {
								case PLAY_MODE_SINGLE_LOOP: {
									setPlayState(PLAY_STATE_STOP);
									for (MusicPlayerListener listener : new ArrayList<>(mListeners)) {
										listener.onError(ERROR_CODE_MUSIC_PLAY);
									}
									break;
								}
								case PLAY_MODE_LIST_LOOP:
								case PLAY_MODE_RANDOM: {
									setPlayState(PLAY_STATE_STOP);
									playNext();
									break;
								}
								default: {
									CommonUtil.debugThrow("Wrong play mode: " + mPlayMode);
									break;
								}
							}
							break;
						}
						default: {
							CommonUtil.debugThrow("Wrong AudioMixingState: " + state);
							break;
						}
					}
				});
			}
		});
		
		// Needed for the @Subscribe methods below to receive room and music list events.
		SelfRepository.getInstance().getEventBus().register(this);
		VoiceRoomRepository.getInstance().getEventBus().register(this);
	}
	
	/**
	 * Null is ignored and duplicates (by equals) are added once.
	 */
	public void addListener(@Nullable MusicPlayerListener listener) {
		if (listener == null) {
			return;
		}
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}
	
	public void removeListener(@Nullable MusicPlayerListener listener) {
		if (listener == null) {
			return;
		}
		mListeners.remove(listener);
	}
	
	public @Nullable ListBean.MusicBean getPlayingMusic() {
		// Returns the cached track at once; when the repository has no list yet, it starts a
		// refresh and handles only its failure here, telling listeners ERROR_CODE_MUSIC_LIST on
		// the main thread.
		List<ListBean.MusicBean> getMusicList = SelfRepository.getInstance().getMusicList();
		if (getMusicList == null) {
			SelfRepository.getInstance().refreshMusicList()
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(Functions.emptyConsumer(), e -> {
						Log.e(TAG, "refreshMusicList exception", e);
						for (MusicPlayerListener listener : new ArrayList<>(mListeners)) {
							listener.onError(ERROR_CODE_MUSIC_LIST);
						}
					});
		}
		return mPlayingMusic;
	}
	
	public @PlayState int getPlayState() {
		return mPlayState;
	}
	
	/**
	 * Not validated; an unknown value reaches the debugThrow branches on the next finish, failure
	 * or skip.
	 */
	public void setPlayMode(@PlayMode int playMode) {
		mPlayMode = playMode;
	}
	
	public @PlayMode int getPlayMode() {
		return mPlayMode;
	}
	
	public void setVolume(int volume) {
		// Clamps the value, for example 150 becomes 100 and -5 becomes 0; it is applied to the SDK
		// even when nothing is playing.
		mVolume = Math.max(0, Math.min(volume, 100));
		Objects.requireNonNull(DataCenter.getInstance().getVoiceSDK()).setAudioMixingVolume(mVolume);
	}
	
	public int getVolume() {
		return mVolume;
	}
	
	/**
	 * From PAUSE this resumes, from PLAY it does nothing, and from STOP it starts the current
	 * track or returns silently if there is none.
	 */
	public void play() {
		if (!checkMixingAuthority()) {
			return;
		}
		switch (mPlayState) {
			case PLAY_STATE_STOP: {
				if (mPlayingMusic == null) {
					return;
				}
				startAudioMixing();
				break;
			}
			case PLAY_STATE_PLAY: {
				break;
			}
			case PLAY_STATE_PAUSE: {
				Objects.requireNonNull(DataCenter.getInstance().getVoiceSDK()).resumeAudioMixing();
				break;
			}
			default: {
				CommonUtil.debugThrow("Wrong play state: " + mPlayState);
				break;
			}
		}
	}
	
	/**
	 * Always restarts mixing from the start, even for the bean already playing; listeners hear of
	 * a track change only if the reference differs.
	 */
	public void play(@Nullable ListBean.MusicBean musicBean) {
		if (musicBean == null) {
			return;
		}
		if (!checkMixingAuthority()) {
			return;
		}
		setPlayingMusic(musicBean);
		startAudioMixing();
	}
	
	/**
	 * No authority check; acts only while playing, and the state becomes PAUSE when the SDK
	 * reports paused.
	 */
	public void pause() {
		switch (mPlayState) {
			case PLAY_STATE_STOP: {
				break;
			}
			case PLAY_STATE_PLAY: {
				Objects.requireNonNull(DataCenter.getInstance().getVoiceSDK()).pauseAudioMixing();
				break;
			}
			case PLAY_STATE_PAUSE: {
				break;
			}
			default: {
				CommonUtil.debugThrow("Wrong play state: " + mPlayState);
				break;
			}
		}
	}
	
	public void playLast() {
		List<ListBean.MusicBean> getMusicList = SelfRepository.getInstance().getMusicList();
		// A missing or empty list returns before the authority check, so no error is reported.
		if (getMusicList == null || getMusicList.size() == 0) {
			return;
		}
		if (!checkMixingAuthority()) {
			return;
		}
		switch (mPlayMode) {
			case PLAY_MODE_SINGLE_LOOP:
			case PLAY_MODE_LIST_LOOP: {
				ListBean.MusicBean musicBean = null;
				if (mPlayingMusic != null) {
					// Finds the current track by id and steps back with wraparound: with 3 tracks,
					// index 0 gives 2 and index 2 gives 1. If the id is gone from the list, the
					// first track is used.
					int position = -1;
					for (int i = 0, n = getMusicList.size(); i < n; i++) {
						ListBean.MusicBean nn = getMusicList.get(i);
						if (nn.getId() == mPlayingMusic.getId()) {
							position = i > 0 ? (i - 1) : (n - 1);
							break;
						}
					}
					musicBean = position != -1 ? getMusicList.get(position) : getMusicList.get(0);
				} else {
					musicBean = getMusicList.get(0);
				}
				setPlayingMusic(musicBean);
				startAudioMixing();
				break;
			}
			case PLAY_MODE_RANDOM: {
				// Math.random() is in [0,1), so truncation gives 0..size-1; with 4 tracks, 0.99
				// gives 3. The current track may be picked again.
				int position = (int) (Math.random() * getMusicList.size());
				setPlayingMusic(getMusicList.get(position));
				startAudioMixing();
				break;
			}
			default: {
				CommonUtil.debugThrow("Wrong play state: " + mPlayState);
				break;
			}
		}
	}
	
	public void playNext() {
		List<ListBean.MusicBean> getMusicList = SelfRepository.getInstance().getMusicList();
		if (getMusicList == null || getMusicList.size() == 0) {
			return;
		}
		if (!checkMixingAuthority()) {
			return;
		}
		switch (mPlayMode) {
			case PLAY_MODE_SINGLE_LOOP:
			case PLAY_MODE_LIST_LOOP: {
				ListBean.MusicBean musicBean = null;
				if (mPlayingMusic != null) {
					int position = -1;
					for (int i = 0, n = getMusicList.size(); i < n; i++) {
						ListBean.MusicBean nn = getMusicList.get(i);
						if (nn.getId() == mPlayingMusic.getId()) {
							// Steps forward with wraparound: with 3 tracks, index 2 gives 0 and
							// index 0 gives 1.
							position = i < (n - 1) ? (i + 1) : 0;
							break;
						}
					}
					musicBean = position != -1 ? getMusicList.get(position) : getMusicList.get(0);
				} else {
					musicBean = getMusicList.get(0);
				}
				setPlayingMusic(musicBean);
				startAudioMixing();
				break;
			}
			case PLAY_MODE_RANDOM: {
				int position = (int) (Math.random() * getMusicList.size());
				setPlayingMusic(getMusicList.get(position));
				startAudioMixing();
				break;
			}
			default: {
				CommonUtil.debugThrow("Wrong play state: " + mPlayState);
				break;
			}
		}
	}
	
	/**
	 * Listeners get the matching error before a false return; missing local self info counts as
	 * not a broadcaster.
	 */
	private boolean checkMixingAuthority() {
		//检测用户是否在房间
		final VoiceRoomDetailBean getRoom = VoiceRoomRepository.getInstance().getCurrentRoom();
		if (getRoom == null) {
			for (MusicPlayerListener listener : new ArrayList<>(mListeners)) {
				listener.onError(ERROR_CODE_NOT_IN_ROOM);
			}
			return false;
		}
		
		//检测用户是否是主播
		SelfInfo.Info info = SelfRepository.getInstance().getSelfInfoFromLocal();
		if (info == null) {
			for (MusicPlayerListener listener : new ArrayList<>(mListeners)) {
				listener.onError(ERROR_CODE_NOT_BROADCASTER);
			}
			return false;
		}
		boolean isBroadcaster = false;
		// Empty seats have a null user and are skipped; a match is by user id.
		for (VoiceRoomDetailBean.SeatBean seat : getRoom.getSeats()) {
			TUser user = seat.getUser();
			if (user != null && user.getUserId() == info.getUserId()) {
				isBroadcaster = true;
				break;
			}
		}
		if (!isBroadcaster) {
			for (MusicPlayerListener listener : new ArrayList<>(mListeners)) {
				listener.onError(ERROR_CODE_NOT_BROADCASTER);
			}
			return false;
		}
		
		return true;
	}
	
	/**
	 * Reapplying the volume first lets a volume set while stopped take effect on this start.
	 */
	private void startAudioMixing() {
		Objects.requireNonNull(DataCenter.getInstance().getVoiceSDK()).setAudioMixingVolume(mVolume);
		Objects.requireNonNull(DataCenter.getInstance().getVoiceSDK()).startAudioMixing(getPlayingMusicUrl(), false, false, 1);
	}
	
	private void setPlayState(@PlayState int playState) {
		// Notifies only on a real change, so repeated SDK reports of the same state cause no
		// callbacks.
		if (mPlayState == playState) {
			return;
		}
		mPlayState = playState;
		for (MusicPlayerListener listener : new ArrayList<>(mListeners)) {
			listener.onPlayStateChanged(playState);
		}
	}
	
	private void setPlayingMusic(@Nullable ListBean.MusicBean musicBean) {
		// Compares references, not ids, so an equal track from a reloaded list still notifies.
		if (mPlayingMusic == musicBean) {
			return;
		}
		mPlayingMusic = musicBean;
		for (MusicPlayerListener listener : new ArrayList<>(mListeners)) {
			listener.onPlayingMusicChanged(musicBean);
		}
	}
	
	private @NonNull
	String getPlayingMusicUrl() {
		if (mPlayingMusic == null) {
			return "";
		}
		// Joins the track's url to the file server address from the cached API config;
		// requireNonNull throws if that config is not loaded.
		return CommonUtil.buildUrl(Objects.requireNonNull(CommonRepository.getInstance().getApiConfigFromLocal()).getFileServerUrl(), mPlayingMusic.getUrl());
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSelfMusicListChanged(SelfMusicListChangedEvent event) {
		// A null list clears the track; a non-null list fills only an empty selection, so a
		// current track is kept even if it left the list.
		if (event.getData() == null) {
			setPlayingMusic(null);
		} else {
			if (mPlayingMusic == null) {
				if (event.getData().size() > 0) {
					setPlayingMusic(event.getData().get(0));
				}
			}
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onVoiceRoomLeaved(VoiceRoomLeavedEvent event) {
		// Changes only local state and notifies listeners; no SDK call is made here.
		setPlayState(PLAY_STATE_STOP);
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRoomSeatStandUp(RoomSeatStandUpNotify notify) {
		// Pauses only when the user who stood up is the current user; requireNonNull throws if
		// self info is not cached.
		if (notify.getData().getUser().getUserId() == Objects.requireNonNull(SelfRepository.getInstance().getSelfInfoFromLocal()).getUserId()) {
			pause();
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onVoiceRoomRefreshed(VoiceRoomRefreshedEvent event) {
		// If the refreshed seats do not contain the current user, including when self info is
		// missing, playback pauses; pause does nothing unless playing.
		SelfInfo.Info info = SelfRepository.getInstance().getSelfInfoFromLocal();
		VoiceRoomDetailBean.SeatBean selfSeat = null;
		for (VoiceRoomDetailBean.SeatBean seat : event.getData().getSeats()) {
			TUser user = seat.getUser();
			if (user != null && info != null && user.getUserId() == info.getUserId()) {
				selfSeat = seat;
				break;
			}
		}
		if (selfSeat == null) {
			pause();
		}
	}
}
