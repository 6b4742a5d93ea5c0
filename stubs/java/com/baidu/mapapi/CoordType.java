/* Stand-in for the Baidu Map SDK's CoordType (com.baidu.mapapi), not served by any registry here:
 * the coordinate systems the map can use. */
package com.baidu.mapapi;

/**
 * Coordinate system of map positions.
 */
public enum CoordType {
    /** Baidu's own latitude/longitude system. */
    BD09LL,
    /** China's national survey system. */
    GCJ02
}
