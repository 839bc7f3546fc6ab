/*
 * Plain stand-in for Baidu's OverlayOptions (map renderer), written for this project from its
 * caller: what BaiduMap.addOverlay takes.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
