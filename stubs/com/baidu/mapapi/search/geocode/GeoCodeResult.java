/* Stand-in for Baidu map's com.baidu.mapapi.search.geocode.GeoCodeResult (not served). */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
