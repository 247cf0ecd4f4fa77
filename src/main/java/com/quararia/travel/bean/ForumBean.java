package com.quararia.travel.bean;

import com.google.gson.JsonElement;

public class ForumBean {

	public String id;// 帖子id
	public String title;// 帖子标题
	public String publish_date;// 发布日期
	public String article_count;// 已有评论数
	public String view;// 浏览次数
	public String reply;// 回复次数
	public String reply_date;// 上一次回复时间
	public String reply_user;// 上次回复人
	public String status;// 状态
	public String user;// 用户信息
	/**
	 * group holds the raw Gson tree rather than a typed bean. Readers have to check its actual
	 * shape before reading it.
	 */
	public JsonElement group;// 圈子信息
}
