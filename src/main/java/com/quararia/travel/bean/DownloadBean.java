/*
 * Names a download table and its columns as string constants, next to in-memory progress fields.
 * It only holds data and does nothing itself.
 */
package com.quararia.travel.bean;

public class DownloadBean {

	// DB=(_ID,SIZE,DOWNLOAD_SIZE,CODE,CREATE_AT,FINISH)

	public static final String DB_TAB_NAME = "DB_DOWNLOAD";
	public static final String DB_ID = "_ID", DB_SIZE = "SIZE",
			DB_DOWNLOAD_SIZE = "DOWNLOAD_SIZE", DB_CODE = "CODE",
			DB_DATE = "CREATE_AT", DB_FINISH = "FINISH";

	public int finish;// 用于逻辑
	public long downloadSize;// 用于逻辑

	public String size;
	public String code;
	public String date;
}
