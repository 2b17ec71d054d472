/*
 * Plain response model with no logic. NewsItem.type decides which fields an entry uses: articleId
 * for articles and topics, and downloadUrl for downloads.
 */
package com.kk.dict.user.content;

import java.util.List;

/**
 * 首页和资讯页的资讯列表（index/listAd.do）。
 */
public class AdList extends BaseResponse {
	public List<NewsItem> items;

	public static class NewsItem {
		/** 1 文章，2 专题，3 下载 */
		public int type;
		/** 文章或专题的 id（JSON 的 "id"） */
		public String articleId;
		public String title;
		public String categoryId;
		public String categoryName;
		public long time;
		/** 标签（JSON 的 "desc"） */
		public String label;
		/** 下载地址（JSON 的 "link"） */
		public String downloadUrl;
		/** 图片地址（JSON 的 "imageUrl"） */
		public String[] imageUrls;
	}
}
