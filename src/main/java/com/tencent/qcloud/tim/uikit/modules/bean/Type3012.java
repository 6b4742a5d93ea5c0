package com.tencent.qcloud.tim.uikit.modules.bean;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * Custom IM message 3012, a party shared into a chat:
 * {"type":3012,"data":{"party":{"id":..,"name":..,"cover":..},"user":{..}}}, with the party's
 * initiator as "user" (may be absent).
 */
public class Type3012 {
    public static final int TYPE = 3012;

    private int type;
    private DataBean data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private PartyBean party;
        private TUser user;

        public PartyBean getParty() {
            return party;
        }

        public void setParty(PartyBean party) {
            this.party = party;
        }

        /** The party's initiator, or null. */
        public TUser getUser() {
            return user;
        }

        public void setUser(TUser user) {
            this.user = user;
        }

        /**
         * The shared party: its id, name and cover (a file path).
         */
        public static class PartyBean {
            private long id;
            private String name;
            private String cover;

            public long getId() {
                return id;
            }

            public void setId(long id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getCover() {
                return cover;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }
        }
    }
}
