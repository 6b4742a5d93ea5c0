package com.evdarex.datacenter.http.modules.business.voice.room.guess.beans;

/**
 * The performer's word skipped. The game's new state comes with the room's push.
 */
public class PassBean {
}
