package com.evdarex.datacenter.http.modules.business.voice.room.guess.beans;

/**
 * The seat count changed. The game's new state comes with the room's push.
 */
public class ModifySeatsBean {
}
