/*
 * Carries a completed-task notification whose payload wraps a single TaskInfoBean, taken from the
 * task HTTP beans, that stays null until setTaskInfo is called.
 */
package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.http.modules.base.user.taskv2.beans.ListBean;

/**
 * @packageName com.evdarex.datacenter.notify
 * @description 用户任务完成
 */
public class UserTaskCompletedNotify extends BaseNotify<UserTaskCompletedNotify.UserTaskCompletedData> {

    public static class UserTaskCompletedData {
        private ListBean.TaskBean.TaskInfoBean taskInfo;

        public void setTaskInfo(ListBean.TaskBean.TaskInfoBean taskInfo) {
            this.taskInfo = taskInfo;
        }

        public ListBean.TaskBean.TaskInfoBean getTaskInfo() {
            return taskInfo;
        }
    }

}
