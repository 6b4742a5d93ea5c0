package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;

import java.util.List;

/**
 * Adventure game players who have not submitted their task yet (type 3019, sent as an IM custom
 * message).
 */
public class ClubAdventureGameTaskNotSubmitNotify extends BaseNotify<ClubAdventureGameTaskNotSubmitNotify.ClubAdventureGameTaskNotSubmitData> {

    public static class ClubAdventureGameTaskNotSubmitData {
        private List<TUser> users;

        public List<TUser> getUsers() {
            return users;
        }
    }
}
