package com.evdarex.datacenter.http.modules.business.voice.room.sing.beans;

/**
 * The rush for the turn was won. The game's new state comes with the room's push.
 */
public class ReqSingBean {
}
