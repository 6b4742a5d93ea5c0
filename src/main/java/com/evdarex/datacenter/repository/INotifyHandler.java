package com.evdarex.datacenter.repository;

import com.evdarex.datacenter.event.MQTTEvent;

/**
 * Takes the push messages, registered with VerifyRepository.addNotifyHandler.
 */
public interface INotifyHandler {
    /**
     * @param type the message's type, see notify.Constants
     */
    void handleNotify(int type, MQTTEvent event);
}
