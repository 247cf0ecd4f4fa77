// Stands in for the AMap search error.
package com.amap.api.search.core;

public class AMapException extends Exception {
}
