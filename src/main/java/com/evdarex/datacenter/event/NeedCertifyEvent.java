package com.evdarex.datacenter.event;

/**
 * The server wants the user to pass the real-name certification first.
 */
public class NeedCertifyEvent {
}
