// Stand-in of the Baidu map search: a forward geocoding result (never produced here).
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
