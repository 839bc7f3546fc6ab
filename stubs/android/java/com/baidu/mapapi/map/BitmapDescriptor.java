/*
 * Plain stand-in for Baidu's BitmapDescriptor (map renderer), written for this project from its
 * caller: a marker icon.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
