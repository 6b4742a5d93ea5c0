package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;

import java.util.List;

/**
 * An adventure game ended (type 3018, sent as an IM custom message), with the players who did
 * not submit their task.
 */
public class ClubAdventureGameEndedNotify extends BaseNotify<ClubAdventureGameEndedNotify.ClubAdventureGameEndedData> {

    public static class ClubAdventureGameEndedData {
        private List<TUser> users;

        public List<TUser> getUsers() {
            return users;
        }
    }
}
