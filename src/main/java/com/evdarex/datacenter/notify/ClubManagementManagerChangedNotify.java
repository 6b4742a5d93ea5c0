package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * A club secretary was set or removed (type 3006), an IM custom message.
 */
public class ClubManagementManagerChangedNotify extends BaseNotify<ClubManagementManagerChangedNotify.ClubManagementManagerChangedData> {

    public static class ClubManagementManagerChangedData {
        private int type;//0 设为秘书，其他 取消
        private TUser user;

        public int getType() {
            return type;
        }

        public TUser getUser() {
            return user;
        }
    }
}
