package com.evdarex.datacenter.http.modules.business.voice.room.sing.beans;

/**
 * The seat count changed. The game's new state comes with the room's push.
 */
public class ModifySeatsBean {
}
