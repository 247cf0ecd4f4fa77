/*
 * Declares no methods, so implementing it requires nothing.
 */
package com.quararia.travel.util;

public interface UploadCallback {
}
