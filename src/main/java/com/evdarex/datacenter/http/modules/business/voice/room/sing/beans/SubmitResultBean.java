package com.evdarex.datacenter.http.modules.business.voice.room.sing.beans;

/**
 * A turn's result was taken. The game's new state comes with the room's push.
 */
public class SubmitResultBean {
}
