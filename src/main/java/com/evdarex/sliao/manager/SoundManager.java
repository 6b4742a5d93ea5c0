/*
 * Plays the user's selected entry tone when another user enters a voice room whose first seat the
 * user holds. Each enter/leave event is checked against the tone setting, the room type and mode,
 * and a 20-second throttle. The tone is then played through the voice SDK after a 1.5-second
 * delay. The time of the last play is the only state, and it is kept across rooms.
 */
package com.evdarex.sliao.manager;

import android.os.CountDownTimer;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.notify.RoomUserEnterLeaveNotify;
import com.evdarex.datacenter.proxy.beans.ToneBean;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.VoiceRoomRepository;
import com.evdarex.datacenter.repository.beans.VoiceRoomDetailBean;
import com.evdarex.sliao.VoiceSDKAgora;
import com.evdarex.uikit.util.ImageUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SoundManager {
    /**
     * Milliseconds of the last scheduled play. It starts at 0, so the first qualifying event
     * always passes the 20000 ms check.
     */
    private long mLastUseEnterTime = 0;

    private static SoundManager sInstance = null;

    public static SoundManager getInstance() {
        if (sInstance == null) {
            sInstance = new SoundManager();
        }
        return sInstance;
    }

    private SoundManager() {
        VoiceRoomRepository.getInstance().getEventBus().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomUserEnterLeaveNotify(RoomUserEnterLeaveNotify notify){
        VoiceRoomDetailBean room = VoiceRoomRepository.getInstance().getCurrentRoom();
        // Every check must hold: tone enabled, more than 20000 ms since the last play, a current
        // room, event type 0, room type 2 and mode 0. For example, a second join 15 s after a play
        // is ignored.
        if(SelfRepository.getInstance().isToneOpened()
                && System.currentTimeMillis() - mLastUseEnterTime > 20000
                && room != null
                && notify.getData().getType() == 0
                && room.getRoom().getType() == 2
                && room.getMode() == 0){
            // Seat 0 is the seat compared with the user's own id. If that seat is empty, nothing
            // plays.
            VoiceRoomDetailBean.SeatBean master = room.getSeats().get(0);
            TUser masterUser = master.getUser();
            if(masterUser == null){
                return;
            }
            long selfUserId = SelfRepository.getInstance().getSelfInfoFromLocal().getUserId();
            if(masterUser.getUserId() == selfUserId && notify.getData().getUser().getUserId() != selfUserId){
                ToneBean tone = SelfRepository.getInstance().getUsedTone();
                if(tone == null){
                    return;
                }
                // The time is stored before the delay, so another join within the 1.5 s wait is
                // already throttled.
                mLastUseEnterTime = System.currentTimeMillis();
                new CountDownTimer(1500, 1500) {
                    public void onTick(long millisUntilFinished) {
                    }
                    public void onFinish() {
                        // A default tone's url is passed as is with false. Any other tone's url is
                        // first expanded by buildFileFullUrl and passed with true.
                        if(tone.getIsDefault()){
                            VoiceSDKAgora.getInstance().playEffect(tone.getUrl(), false);
                        }else{
                            VoiceSDKAgora.getInstance().playEffect(ImageUtil.getInstance().buildFileFullUrl(tone.getUrl()), true);
                        }
                    }
                }.start();
            }
        }
    }
}
