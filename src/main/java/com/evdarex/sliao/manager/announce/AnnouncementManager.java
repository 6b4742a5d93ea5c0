/*
 * Queues announcements and hands each one, oldest first, to a registered player that is not
 * playing. announce and onGameReward feed the queue, while addPlayer and onAnnouncementPlayed
 * signal that a player may now be free. Every one of these calls next(), which drains the queue as
 * far as the free players allow. The queue and the player list are shared state, and logout
 * empties the queue but keeps the players.
 */
package com.evdarex.sliao.manager.announce;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.notify.Constants;
import com.evdarex.datacenter.notify.EggRewardNotify;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.datacenter.repository.VoiceRepository;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hands the announcements, oldest first, to the players shown on screen: each one to the first
 * player free to play it. Announcements wait while no player is free, the oldest dropped past
 * MAX_WAITING. Runs on the main thread.
 */
public class AnnouncementManager {
    /**
     * Queue cap: adding a 21st waiting announcement drops the oldest one, so 20 remain.
     */
    static final int MAX_WAITING = 20;

    private static AnnouncementManager sInstance;

    private final List<IAnnouncementPlayer> mPlayers = new ArrayList<>();
    private final LinkedList<BaseAnnouncement> mWaiting = new LinkedList<>();

    private AnnouncementManager() {
        // Registers on both buses so the logout and egg-reward events reach the @Subscribe methods
        // below, whichever of the two posts them.
        VerifyRepository.getInstance().getEventBus().register(this);
        VoiceRepository.getInstance().getEventBus().register(this);
    }

    public static AnnouncementManager getInstance() {
        if (sInstance == null) {
            sInstance = new AnnouncementManager();
        }
        return sInstance;
    }

    /**
     * The player is on screen and may be handed announcements.
     */
    public void addPlayer(IAnnouncementPlayer player) {
        // Adding the same player twice is ignored, so it never takes two turns in one pass of
        // next().
        if (!mPlayers.contains(player)) {
            mPlayers.add(player);
        }
        // A new player may be free right away, so pending announcements are handed out at once.
        next();
    }

    public void removePlayer(IAnnouncementPlayer player) {
        mPlayers.remove(player);
    }

    public void announce(BaseAnnouncement announcement) {
        mWaiting.add(announcement);
        if (mWaiting.size() > MAX_WAITING) {
            mWaiting.removeFirst();
        }
        next();
    }

    /**
     * The player finished one; it may take the next.
     */
    public void onAnnouncementPlayed(IAnnouncementPlayer player) {
        next();
    }

    private void next() {
        // Walks a copy, in the order the players were added, so a player that adds or removes
        // players inside playAnnouncement does not break the loop. Each free player gets at most
        // one announcement per pass.
        for (IAnnouncementPlayer player : new ArrayList<>(mPlayers)) {
            // Stops once the queue is empty; any players left over wait for the next call.
            if (mWaiting.isEmpty()) {
                return;
            }
            if (!player.isAnnouncementPlaying()) {
                player.playAnnouncement(mWaiting.removeFirst());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        mWaiting.clear();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameReward(EggRewardNotify notify) {
        // Copies the pushed user and reward fields into app-side objects, then queues the result
        // like any other announcement.
        EggRewardNotify.Data data = notify.getData();
        TUser user = new TUser();
        user.setUserId(data.getUser().getUserId());
        user.setNickName(data.getUser().getNickName());
        user.setPortrait(data.getUser().getPortrait());
        List<GameRewardAnnouncement.Reward> rewards = new ArrayList<>();
        for (EggRewardNotify.RewardBean bean : data.getRewards()) {
            GameRewardAnnouncement.Reward reward = new GameRewardAnnouncement.Reward();
            reward.setId(bean.getId());
            reward.setName(bean.getName());
            reward.setIcon(bean.getIcon());
            reward.setEffect(bean.getEffect());
            reward.setAmount(bean.getAmount());
            rewards.add(reward);
        }
        announce(new GameRewardAnnouncement(Constants.TYPE_EGG_REWARD, user, data.getRoom(), rewards));
    }
}
