/*
 * Callback for a state change, carrying one boolean named refresh.
 */
package com.quararia.travel.view;

public interface OnStateChangeListener
{
  public void onStateChanged(boolean refresh);
}
