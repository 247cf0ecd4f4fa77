// Stands in for the AMap camera move; the stand-in map always fits its view to its markers and lines.
package com.amap.api.maps;

public class CameraUpdate {
}
