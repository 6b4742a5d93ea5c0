package com.evdarex.datacenter.event;

/**
 * The server turned a call down because this version of the app is too old.
 */
public class NeedUpgradeEvent {
}
