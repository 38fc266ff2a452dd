// Stand-in for the Baidu map SDK (com.baidu.mapapi): a point of interest on the map's base layer; this stand-in
// draws no base layer, so none is ever clicked.
package com.baidu.mapapi.map;

public final class MapPoi {
    private MapPoi() {
    }
}
