/*
 * Carries one ConfigColumnBean as its payload and hands it unchanged to BaseDataEvent.
 */
package com.evdarex.datacenter.event;

import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ConfigColumnBean;

public class VoiceColumnConfigChangedEvent extends BaseDataEvent<ConfigColumnBean>{
    public VoiceColumnConfigChangedEvent(ConfigColumnBean configColumnBean) {
        super(configColumnBean);
    }
}
