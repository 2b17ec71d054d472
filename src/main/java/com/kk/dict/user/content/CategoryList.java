/*
 * Plain paged response model. total, pageCount and pageSize describe the paging, and items holds
 * the articles returned.
 */
package com.kk.dict.user.content;

import java.util.List;

/**
 * 一个分类下的文章（category/getCategory.do）。
 */
public class CategoryList extends BaseResponse {
	public int total;
	public int pageCount;
	public int pageSize;
	public List<CategoryItem> items;

	public static class CategoryItem {
		/** 文章 id */
		public String id;
		/** 标题（JSON 的 "name"） */
		public String title;
		/** 缩略图（JSON 的 "imageUrl"） */
		public String thumbUrl;
		public long createTime;
	}
}
