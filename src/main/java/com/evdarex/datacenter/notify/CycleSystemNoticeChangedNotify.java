package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.SystemNoticesBean;

/**
 * The system notices shown in turn changed (type 2007); the data holds all of them.
 */
public class CycleSystemNoticeChangedNotify extends BaseNotify<SystemNoticesBean> {
}
