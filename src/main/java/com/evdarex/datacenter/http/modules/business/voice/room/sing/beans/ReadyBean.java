package com.evdarex.datacenter.http.modules.business.voice.room.sing.beans;

/**
 * A player is ready. The game's new state comes with the room's push.
 */
public class ReadyBean {
}
