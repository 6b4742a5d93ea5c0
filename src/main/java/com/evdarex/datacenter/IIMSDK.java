package com.evdarex.datacenter;

/**
 * The IM SDK the app hands to DataCenter.
 */
public abstract class IIMSDK {
}
