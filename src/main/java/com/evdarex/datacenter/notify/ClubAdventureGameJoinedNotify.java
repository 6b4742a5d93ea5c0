package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * A club member joined an adventure game (type 3017), an IM custom message.
 */
public class ClubAdventureGameJoinedNotify extends BaseNotify<ClubAdventureGameJoinedNotify.ClubAdventureGameJoinedData> {

    public static class ClubAdventureGameJoinedData {
        private TUser opener;//加入者
        private TUser sender;//发起者

        public TUser getOpener() {
            return opener;
        }

        public TUser getSender() {
            return sender;
        }
    }
}
