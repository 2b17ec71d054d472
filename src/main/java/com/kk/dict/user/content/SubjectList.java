/*
 * Plain response model for one topic. Each SubjectItem points to an article and its category by
 * id.
 */
package com.kk.dict.user.content;

import java.util.List;

/**
 * 一个专题的文章（subject/list.do）。
 */
public class SubjectList extends BaseResponse {
	public String subjectName;
	public List<SubjectItem> items;

	public static class SubjectItem {
		public String title;
		public String thumbUrl;
		public long pubTime;
		/** 分类名（JSON 的 "category"） */
		public String categoryName;
		public String articleId;
		public String categoryId;
	}
}
