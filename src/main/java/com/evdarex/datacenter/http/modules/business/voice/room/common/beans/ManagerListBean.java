/*
 * Holds an array of room managers, each pairing a numeric id with a TUser entity; the array is
 * null until set, and no method checks its contents.
 */
package com.evdarex.datacenter.http.modules.business.voice.room.common.beans;

import com.evdarex.datacenter.db.entity.TUser;

public class ManagerListBean {

    private ManagerBean[] managers;

    public void setManagers(ManagerBean[] managers){
        this.managers = managers;
    }

    public ManagerBean[] getManagers(){
        return managers;
    }

    public static class ManagerBean{

        /**
         * Kept as its own field, apart from whatever id the TUser holds.
         */
        private long id;

        public void setId(long id){
            this.id = id;
        }

        public long getId(){
            return id;
        }

        private TUser user;

        public void setUser(TUser user){
            this.user = user;
        }

        public TUser getUser(){
            return user;
        }
    }

}
