/*
 * Plain data holder for four integer cell identifiers and a radio type string, with no behavior.
 */
package com.quararia.travel.bean;

/**
 * 基站信息
 */
public class CellInfo {

	public int CID;
	public int LAC;
	public int MCC;
	public int MNC;
	public String radioType;
}
