package com.evdarex.datacenter.http.modules.business.voice.room.guess.beans;

/**
 * The answer's score taken. The game's new state comes with the room's push.
 */
public class AnswerBean {
}
