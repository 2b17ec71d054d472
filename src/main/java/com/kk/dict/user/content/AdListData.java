/*
 * Plain banner response model. AdItem.type picks the target: articleId for articles and topics,
 * and url for activity pages and downloads.
 */
package com.kk.dict.user.content;

import java.util.List;

/**
 * 首页轮播图（banner/list.do）。
 */
public class AdListData extends BaseResponse {
	public List<AdItem> items;

	public static class AdItem {
		public String id;
		/** 标题（JSON 的 "name"） */
		public String title;
		public String imageUrl;
		/** 1 文章，2 专题，3 活动页，4 下载（JSON 的 "targetType"） */
		public int type;
		/** 文章或专题的 id（JSON 的 "targetId"） */
		public String articleId;
		/** 活动页或下载地址（JSON 的 "targetUrl"） */
		public String url;
		public String categoryId;
		public String categoryName;
	}
}
