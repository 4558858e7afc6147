// Stand-in for the Baidu map SDK (com.baidu.mapapi), not the real library: a tapped place of
// interest (the stand-in map has none).
package com.baidu.mapapi.map;

/**
 * This stub's class is empty, while the real MapPoi carries the tapped place's name and position.
 */
public final class MapPoi {
}
