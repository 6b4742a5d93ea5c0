package com.evdarex.datacenter.http.modules.business.voice.room.guess.beans;

/**
 * A player put off a seat. The game's new state comes with the room's push.
 */
public class KickBean {
}
