// Stand-in for the Baidu map SDK (com.baidu.mapapi), not the real library: a forward geocoding
// answer (the stand-in makes none).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Empty here; Baidu's GeoCodeResult carries the found location and address.
 */
public class GeoCodeResult extends SearchResult {
}
