/*
 * Holds an array of users, each pairing a user id with an int role code; this class gives the role
 * values no meaning and checks nothing.
 */
package com.evdarex.datacenter.http.modules.business.voice.room.common.beans;

public class UserRoleBean {

    private UserBean[] users;

    public void setUsers(UserBean[] users){
        this.users = users;
    }

    public UserBean[] getUsers(){
        return users;
    }

    public static class UserBean{

        private long userId;

        public void setUserId(long userId){
            this.userId = userId;
        }

        public long getUserId(){
            return userId;
        }

        /**
         * Any int is accepted.
         */
        private int role;

        public void setRole(int role){
            this.role = role;
        }

        public int getRole(){
            return role;
        }
    }

}
