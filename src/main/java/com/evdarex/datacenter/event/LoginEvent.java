package com.evdarex.datacenter.event;

/**
 * A session is open: a login, or one brought back at start.
 */
public class LoginEvent {
}
