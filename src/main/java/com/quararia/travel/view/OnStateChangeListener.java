package com.quararia.travel.view;

/**
 * Single callback carrying one boolean state flag.
 */
public abstract interface OnStateChangeListener
{
  public abstract void onStateChanged(boolean paramBoolean);
}
