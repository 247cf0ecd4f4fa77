/*
 * Declares no methods, so it only works as a type that classes can implement.
 */
package com.quararia.travel.view;

public interface ImageTouchCallback
{
}
