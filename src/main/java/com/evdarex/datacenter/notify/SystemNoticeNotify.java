package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.SystemNoticesBean;

/**
 * A system notice to show once, before the ones shown in turn (type 2006).
 */
public class SystemNoticeNotify extends BaseNotify<SystemNoticesBean.NoticeBean> {
}
