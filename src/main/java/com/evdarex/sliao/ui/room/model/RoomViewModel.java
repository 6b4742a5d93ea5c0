/*
 * Adds PK (two-team contest) state on top of NormalRoomViewModel by reading the inherited
 * mRoomDetail and publishing phase, phase label, punishment text, countdown, result and red/blue
 * scores, each through its own DiffMutableLiveData. These values are recomputed after each
 * room-detail update or refresh, on PK-state and punishment events, and on seat score changes
 * during phase 2. The countdown is decreased locally by a TimerTask on the inherited mTimer. That
 * task is stopped before every detail update or refresh and on clear, and updatePkStateCountdown
 * restarts it while time remains. The ready, cancel, start and stop actions pass straight through
 * to VoiceRoomRepository and return its Single unchanged.
 */
package com.evdarex.sliao.ui.room.model;

import com.blankj.utilcode.util.ThreadUtils;
import com.evdarex.datacenter.notify.RoomPKPunishmentChangedNotify;
import com.evdarex.datacenter.notify.RoomPKStateChangedNotify;
import com.evdarex.datacenter.notify.RoomSeatScoreChangedNotify;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.VoiceRoomRepository;
import com.evdarex.datacenter.repository.beans.VoiceRoomDetailBean;
import com.evdarex.sliao.R;
import com.evdarex.uikit.lifecycle.DiffMutableLiveData;

import io.reactivex.Single;

import java.util.Objects;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoomViewModel extends NormalRoomViewModel
{
    private DiffMutableLiveData<Integer> pkState;
    /**
     * Holds a string resource id rather than text, and 0 when the phase has no label.
     */
    private DiffMutableLiveData<Integer> pkStateName;
    private DiffMutableLiveData<String> pkPunish;
    /**
     * Starts at 0L because the timer tick calls requireNonNull on this value and would throw if it
     * were still empty.
     */
    private DiffMutableLiveData<Long> pkStateCountdown;
    private DiffMutableLiveData<Integer> pkResult;
    private DiffMutableLiveData<Long> pkRedScore;
    private DiffMutableLiveData<Long> pkBlueScore;
    /**
     * The task currently allowed to tick; the tick checks identity against this field, so
     * replacing it or setting it to null retires older tasks.
     */
    private TimerTask mPKTimerTask;

    @Override
    protected void initProperties()
    {
        super.initProperties();
        pkState = new DiffMutableLiveData<>();
        pkStateName = new DiffMutableLiveData<>();
        pkPunish = new DiffMutableLiveData<>();
        pkStateCountdown = new DiffMutableLiveData<>(0L);
        pkResult = new DiffMutableLiveData<>();
        pkRedScore = new DiffMutableLiveData<>(0L);
        pkBlueScore = new DiffMutableLiveData<>(0L);
    }

    @Override
    protected void clearInternal()
    {
        super.clearInternal();
        // Cancels the countdown so no further ticks post into this model after it is cleared.
        stopPKTimer();
    }

    public DiffMutableLiveData<Integer> getPkState()
    {
        return pkState;
    }

    public DiffMutableLiveData<Integer> getPkStateName()
    {
        return pkStateName;
    }

    public DiffMutableLiveData<String> getPkPunish()
    {
        return pkPunish;
    }

    public DiffMutableLiveData<Long> getPkStateCountdown()
    {
        return pkStateCountdown;
    }

    public DiffMutableLiveData<Integer> getPkResult()
    {
        return pkResult;
    }

    public DiffMutableLiveData<Long> getPkRedScore()
    {
        return pkRedScore;
    }

    public DiffMutableLiveData<Long> getPkBlueScore()
    {
        return pkBlueScore;
    }

    public Single<Boolean> startPKReady()
    {
        return VoiceRoomRepository.getInstance().startPKReady();
    }

    public Single<Boolean> cancelPKReady()
    {
        return VoiceRoomRepository.getInstance().cancelPKReady();
    }

    public Single<Boolean> startPK()
    {
        return VoiceRoomRepository.getInstance().startPK();
    }

    public Single<Boolean> stopPK()
    {
        return VoiceRoomRepository.getInstance().stopPK();
    }

    @Override
    protected void beforeUpdateRoomDetail()
    {
        super.beforeUpdateRoomDetail();
        // Stops the old countdown first so it cannot tick against detail data that is about to be
        // replaced; afterUpdateRoomDetail starts it again if needed.
        stopPKTimer();
    }

    @Override
    protected void afterUpdateRoomDetail()
    {
        super.afterUpdateRoomDetail();
        // The countdown and score steps read the phase from mRoomDetail directly, so these calls
        // need no fixed order among themselves.
        updatePkState();
        updatePkStateName();
        updatePkPunish();
        updatePkStateCountdown();
        updatePkResult();
        updatePKScore();
    }

    @Override
    protected void beforeRefreshRoomDetail()
    {
        super.beforeRefreshRoomDetail();
        // Same reason as before an update: a running tick must not keep counting while the detail
        // is reloaded.
        stopPKTimer();
    }

    @Override
    protected void afterRefreshRoomDetail()
    {
        super.afterRefreshRoomDetail();
        updatePkState();
        updatePkStateName();
        updatePkPunish();
        updatePkStateCountdown();
        updatePkResult();
        updatePKScore();
    }

    // Counts the PK countdown down by one second per tick until it reaches zero.
    private void startPKTimer()
    {
        stopPKTimer();
        // Each tick subtracts 1000 with a one-second period, so the countdown value is handled as
        // milliseconds.
        mPKTimerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                // Moves the change onto the UI thread because the timer runs on its own thread.
                ThreadUtils.runOnUiThread(() -> {
                    // A cancelled task can still have a queued runnable; this identity check drops
                    // ticks from any task that is no longer current.
                    if (mPKTimerTask != this)
                        return;
                    // Clamped at zero: for example 2500 gives 1500, then 500, then 0, and the task
                    // then stops itself.
                    long newValue = Math.max(Objects.requireNonNull(pkStateCountdown.getDiffValue()) - 1000L, 0L);
                    pkStateCountdown.postDiffValue(newValue);
                    if (newValue == 0L)
                        stopPKTimer();
                });
            }
        };
        mTimer.schedule(mPKTimerTask, 1000L, 1000L);
    }

    private void stopPKTimer()
    {
        if (mPKTimerTask != null)
        {
            mPKTimerTask.cancel();
            // Setting the field to null also makes any pending runnable of the cancelled task fail
            // the identity check.
            mPKTimerTask = null;
        }
    }

    private void updatePkState()
    {
        pkState.postDiffValue(mRoomDetail.getPk().getPhase());
    }

    private void updatePkStateName()
    {
        int stateNameResId;
        // Phase 0 maps to no label, 1 to ready and 2 to the PK label; phase 3 depends on the
        // result. Any other phase throws an Error.
        switch (mRoomDetail.getPk().getPhase())
        {
            case 0:
                stateNameResId = 0;
                break;
            case 1:
                stateNameResId = R.string.app_room_pk_state_ready;
                break;
            case 2:
                stateNameResId = R.string.app_room_pk_state_pk;
                break;
            case 3:
                // In phase 3 the result must be non-null; a result of 0 selects the closing label
                // and any other value selects the punishment label.
                stateNameResId = Objects.requireNonNull(mRoomDetail.getPk().getResult()) == 0 ?
                        R.string.app_room_pk_state_closing :
                        R.string.app_room_pk_state_punish;
                break;
            default:
                throw new Error("Wrong pk phase: "+mRoomDetail.getPk().getPhase());
        }
        pkStateName.postDiffValue(stateNameResId);
    }

    private void updatePkPunish()
    {
        pkPunish.postDiffValue(mRoomDetail.getPk().getPunish());
    }

    private void updatePkStateCountdown()
    {
        // Phases 0 and 1 force the countdown to zero with no timer running. Phases 2 and 3 count
        // down to the PK end time.
        long newValue;
        switch (mRoomDetail.getPk().getPhase())
        {
            case 0:
            case 1:
                newValue = 0L;
                pkStateCountdown.postDiffValue(newValue);
                stopPKTimer();
                break;
            case 2:
            case 3:
                // The remaining time is the end time minus the server time, floored at zero. For
                // example, 60000 minus 57500 gives 2500, so the timer starts; an end time already
                // passed gives 0, so it stops.
                newValue = Math.max(mRoomDetail.getPk().getEndTime()-CommonRepository.getInstance().getServerTime(), 0L);
                pkStateCountdown.postDiffValue(newValue);
                if (newValue > 0L)
                    startPKTimer();
                else
                    stopPKTimer();
                break;
            default:
                throw new Error("Wrong pk phase: "+mRoomDetail.getPk().getPhase());
        }

    }

    private void updatePkResult()
    {
        // Outside phase 3 the result is published as null, so observers see no result until the
        // closing phase.
        pkResult.postDiffValue(mRoomDetail.getPk().getPhase() == 3 ?
                Objects.requireNonNull(mRoomDetail.getPk().getResult()) :
                null);
    }

    private void updatePKScore()
    {
        long newRedScore;
        long newBlueScore;
        // Phase 2 sums live seat counts, phase 3 takes the totals stored on the PK record, and
        // phases 0 and 1 show zero.
        switch (mRoomDetail.getPk().getPhase())
        {
            case 0:
            case 1:
                newRedScore = 0L;
                newBlueScore = 0L;
                break;
            case 2:
                newRedScore = 0L;
                newBlueScore = 0L;
                // Seat 0 is skipped; seats 1, 2, 5 and 6 score for red, the others for blue.
                for (int i = 1; i < mRoomDetail.getSeats().size(); ++i)
                {
                    VoiceRoomDetailBean.SeatBean seat = mRoomDetail.getSeats().get(i);
                    // For example, counts 10, 20, 5, 5, 1, 1, 3 on seats 1 to 7 give red 10+20+1+1
                    // = 32 and blue 5+5+3 = 13.
                    switch (i)
                    {
                        case 1:
                        case 2:
                        case 5:
                        case 6:
                            newRedScore += seat.getCount();
                            break;
                        default:
                            newBlueScore += seat.getCount();
                    }
                }
                break;
            case 3:
                newRedScore = mRoomDetail.getPk().getRedNum();
                newBlueScore = mRoomDetail.getPk().getBlueNum();
                break;
            default:
                throw new Error("Wrong pk phase: "+mRoomDetail.getPk().getPhase());
        }
        pkRedScore.postDiffValue(newRedScore);
        pkBlueScore.postDiffValue(newBlueScore);
    }

    @Override
    public void onRoomSeatScoreChanged(RoomSeatScoreChangedNotify notify)
    {
        // The superclass handles the notification first; the PK totals below are then recomputed
        // from the current seats.
        super.onRoomSeatScoreChanged(notify);
        if (mRoomDetail == null)
            return;
        VoiceRoomDetailBean.SeatBean seat = null;
        // Finds the seat held by the notified user; empty seats have no user and are skipped.
        for (VoiceRoomDetailBean.SeatBean seatCandidate : mRoomDetail.getSeats())
        {
            if (seatCandidate.getUser() != null && notify.getData().getUser().getUserId() == seatCandidate.getUser().getUserId())
            {
                seat = seatCandidate;
                break;
            }
        }
        // Recomputes only for a seated user during phase 2, the only phase whose scores come from
        // seat counts.
        if (seat != null && 2 == mRoomDetail.getPk().getPhase())
        {
            updatePKScore();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomPKStateChanged(RoomPKStateChangedNotify notify)
    {
        if (mRoomDetail == null)
            return;

        updatePkState();
        updatePkStateName();
        updatePkStateCountdown();
        updatePkResult();
        updatePKScore();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomPKPunishmentChanged(RoomPKPunishmentChangedNotify notify)
    {
        if (mRoomDetail == null)
            return;

        // Only the punishment text changes for this event, so only that value is republished.
        updatePkPunish();
    }
}
