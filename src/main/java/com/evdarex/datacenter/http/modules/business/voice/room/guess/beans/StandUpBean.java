package com.evdarex.datacenter.http.modules.business.voice.room.guess.beans;

/**
 * Left the seat. The game's new state comes with the room's push.
 */
public class StandUpBean {
}
