package com.evdarex.datacenter.http.modules.business.voice.room.sing.beans;

/**
 * A player's ready taken back. The game's new state comes with the room's push.
 */
public class CancelReadyBean {
}
