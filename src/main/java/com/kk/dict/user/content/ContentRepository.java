/*
 * Builds request URLs for banners, ads, categories, subjects and article detail pages. It fetches
 * the lists through HttpClient and turns the JSON bodies into response objects with private parse
 * methods. Each list fetch uses its exact URL string as the CacheManager key. The page argument
 * decides whether the network or the cache is tried first, and banners always go to the network
 * first. The parsers return null for a body status other than 200 or for any JSONException, and
 * callers pass that null on as "no data". The detail and share methods only build URLs and send no
 * request.
 */
package com.kk.dict.user.content;

import android.content.Context;
import android.text.TextUtils;

import com.kk.dict.analytics.EventLogger;
import com.kk.dict.user.HttpClient;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.utils.CacheManager;
import com.kk.dict.utils.Ref;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the content endpoints. Each fetch caches the raw response body under its full request URL,
 * query string and any token included, so every parameter combination has its own cache entry.
 * A body fetched for a page other than 1 that does not parse is removed again.
 */
public class ContentRepository {
	
	/**
	 * Appended after the parameters in every token input, so changing it changes every token built
	 * by getCategories, getDetailUrl and getShareUrl.
	 */
	private static final String SIGN_KEY = "YOUR_SIGN_KEY";

	/**
	 * URL constants ending in '?' take the first name=value pair directly, with no separator added
	 * in between.
	 */
	private static final String BANNER_LIST_URL = "http://content.example/banner/list.do?";
	private static final String GROUP_PARAM = "group";
	private static final String CHANNEL_PARAM = "channel";

	private static final String AD_LIST_URL = "http://content.example/index/listAd.do?";
	private static final String AD_PAGE_PARAM = "page";
	private static final String AD_SIZE_PARAM = "size";

	private static final String CATEGORY_LIST_URL = "http://content.example/category/list.do";

	private static final String CATEGORY_DETAIL_URL = "http://content.example/category/getCategory.do?";
	private static final String ID_PARAM = "id";
	private static final String CATEGORY_PAGE_PARAM = "page";
	private static final String CATEGORY_SIZE_PARAM = "size";
	private static final String TOKEN_PARAM = "token";

	private static final String DETAIL_URL = "http://content.example/detail/viewDetail.do?";
	private static final String AID_PARAM = "aid";
	private static final String DETAIL_TOKEN_PARAM = "token";
	private static final String SHARE_PARAM = "share";

	private static final String SUBJECT_LIST_URL = "http://content.example/subject/list.do?";
	private static final String SID_PARAM = "sid";
	private static final String SUBJECT_PAGE_PARAM = "page";
	private static final String SUBJECT_SIZE_PARAM = "size";

	/**
	 * 1800 seconds, passed as the lifetime argument to every CacheManager.put in this class.
	 */
	private static final int CACHE_TTL_SECONDS = 30*60;

	/**
	 * Created lazily by getInstance. The class holds no other state, so results depend only on the
	 * arguments, the network and the cache.
	 */
	private static ContentRepository instance = null;

	private ContentRepository() {
	}

	/**
	 * Creates the instance on the first call and returns the same object on later calls.
	 */
	public static ContentRepository getInstance() {
		if(null == instance) {
			instance = new ContentRepository();
		}
		return instance;
	}


	/**
	 * Fetches the banners for a group and the app's channel, network first. A 200 with a non-empty
	 * body is cached and parsed. Any other outcome falls back to the body cached under the same
	 * URL, and returns null if nothing is stored or parsing fails.
	 */
	public AdListData getBanners(Context context, int group) {
		AdListData result = null;
		StringBuilder localUrl = new StringBuilder();
		localUrl.append(BANNER_LIST_URL)
		.append(GROUP_PARAM)
		.append("=")
		.append(group)
		.append("&")
		.append(CHANNEL_PARAM)
		.append("=")
		.append(AppHelper.getChannel(context));
		Ref<String> response = new Ref<String>(null);
		int statusCode = HttpClient.get(localUrl.toString(), response);
		if (200 ==  statusCode && !TextUtils.isEmpty(response.value)) {
			// Unlike in the paged methods, the last put argument here is false. The body is stored
			// before parsing, so it is cached even if parseBanners then returns null.
			CacheManager.getInstance(context).put(localUrl.toString(), response.value, CACHE_TTL_SECONDS, false);
			result = this.parseBanners(response.value);
		} else {
			//请求失败时读缓存，缓存也没有数据则返回null
			String jsonStr = CacheManager.getInstance(context).get(localUrl.toString());
			if(!TextUtils.isEmpty(jsonStr)) {
				result = this.parseBanners(jsonStr);
			}
		}
		return result;
	}

	/**
	 * Returns one page of ads. Page 1 always goes to the network and uses the cache only when the
	 * request fails. Any other page is served from the cache when present and fetched only on a
	 * miss. Example: page 3 and size 20 append "page=3&size=20", and that full string is the cache
	 * key checked first.
	 */
	public AdList getAds(int page, int size, Context context) {
		AdList result = null;
		StringBuilder localUrl = new StringBuilder();
		localUrl.append(AD_LIST_URL)
		.append(AD_PAGE_PARAM)
		.append("=")
		.append(page)
		.append("&")
		.append(AD_SIZE_PARAM)
		.append("=")
		.append(size);
		if(1 != page) {
			//page不为1，先读缓存，缓存读不到，再去服务器去数据，服务器有数据的话，要写缓存
			String jsonStr = CacheManager.getInstance(context).get(localUrl.toString());
			if(TextUtils.isEmpty(jsonStr)) {
				Ref<String> response = new Ref<String>(null);
				// On a cache miss, a failed request returns null with no second cache read,
				// because the cache was just found empty.
				int statusCode = HttpClient.get(localUrl.toString(), response);
				if (200 ==  statusCode && !TextUtils.isEmpty(response.value)) {
					if (null != response.value && !TextUtils.isEmpty(response.value)) {
						CacheManager.getInstance(context).put(localUrl.toString(), response.value, CACHE_TTL_SECONDS, true);
					}
					result = this.parseAds(response.value);
					if (null == result) {	// 出错的内容不留在缓存里
						CacheManager.getInstance(context).remove(localUrl.toString());
					}
				}
			} else {
				result = this.parseAds(jsonStr);
			}
		} else {
			Ref<String> response = new Ref<String>(null);
			int statusCode = HttpClient.get(localUrl.toString(), response);
			if (200 ==  statusCode && !TextUtils.isEmpty(response.value)) {
				if (null != response.value && !TextUtils.isEmpty(response.value)) {
					// Page 1 drops its stored entry and then writes the fresh body. Here a body
					// that then fails to parse stays cached, unlike in the branch above.
					CacheManager.getInstance(context).remove(localUrl.toString());
					CacheManager.getInstance(context).put(localUrl.toString(), response.value, CACHE_TTL_SECONDS, true);
				}
				result = this.parseAds(response.value);
			} else {
				//请求失败时读缓存，缓存也没有数据则返回null
				String jsonStr = CacheManager.getInstance(context).get(localUrl.toString());
				if(!TextUtils.isEmpty(jsonStr)) {
					result = this.parseAds(jsonStr);
				}
			}
		}
		return result;
	}

	/**
	 * Returns a page of items for category id, with the same page-1-network-first and
	 * other-pages-cache-first rules as getAds. The token is part of the URL, so it is also part of
	 * the cache key.
	 */
	public CategoryList getCategories(int id, int page, int size, Context context) {
		CategoryList result = null;
		StringBuilder localUrl = new StringBuilder();
		localUrl.append(CATEGORY_DETAIL_URL)
		.append(ID_PARAM)
		.append("=")
		.append(id)
		.append("&")
		.append(CATEGORY_PAGE_PARAM)
		.append("=")
		.append(page)
		.append("&")
		.append(CATEGORY_SIZE_PARAM)
		.append("=")
		.append(size)
		.append("&")
		.append(TOKEN_PARAM)
		.append("=");
		// token为 id、page、size 与密钥拼接后的签名
		StringBuilder sb = new StringBuilder();
		// The token input is the decimal id, page and size joined without separators, followed by
		// SIGN_KEY. For id=5, page=2 and size=10 that is "5210" plus the key, and its digest goes
		// after "token=".
		sb.append(String.valueOf(id))
		.append(String.valueOf(page))
		.append(String.valueOf(size))
		.append(SIGN_KEY);
		// getBytes() with no charset uses the platform default, so for any non-ASCII character the
		// digested bytes depend on that default.
		byte[] token = sb.toString().getBytes();
		localUrl.append(AppHelper.digest(token));
		if(1 != page) {
			//page不为1，先读缓存，缓存读不到，再去服务器去数据，服务器有数据的话，要写缓存
			String jsonStr = CacheManager.getInstance(context).get(localUrl.toString());
			if(TextUtils.isEmpty(jsonStr)) {
				Ref<String> response = new Ref<String>(null);
				int statusCode = HttpClient.get(localUrl.toString(), response);
				if (200 ==  statusCode && !TextUtils.isEmpty(response.value)) {
					if (null != response.value && !TextUtils.isEmpty(response.value)) {
						CacheManager.getInstance(context).put(localUrl.toString(), response.value, CACHE_TTL_SECONDS, true);
					}
					result = this.parseCategories(response.value);
					if (null == result) {	// 出错的内容不留在缓存里
						CacheManager.getInstance(context).remove(localUrl.toString());
					}
				} 
			} else {
				result = this.parseCategories(jsonStr);
			}
		} else {
			Ref<String> response = new Ref<String>(null);
			int statusCode = HttpClient.get(localUrl.toString(), response);
			if (200 ==  statusCode && !TextUtils.isEmpty(response.value)) {
				if (null != response.value && !TextUtils.isEmpty(response.value)) {
					CacheManager.getInstance(context).remove(localUrl.toString());
					CacheManager.getInstance(context).put(localUrl.toString(), response.value, CACHE_TTL_SECONDS, true);
				}
				result = this.parseCategories(response.value);
			} else {
				//请求失败时读缓存，缓存也没有数据则返回null
				String jsonStr = CacheManager.getInstance(context).get(localUrl.toString());
				if(!TextUtils.isEmpty(jsonStr)) {
					result = this.parseCategories(jsonStr);
				}
			}
		}
		return result;
	}

	/**
	 * Builds the signed article detail URL without making a request. The token is the digest of
	 * aid followed by SIGN_KEY.
	 */
	public String getDetailUrl(String aid, Context context){
		StringBuilder localUrl = new StringBuilder();
		localUrl.append(DETAIL_URL)
		.append(AID_PARAM)
		.append("=")
		.append(aid)
		.append("&")
		.append(DETAIL_TOKEN_PARAM)
		.append("=");
		StringBuilder sb = new StringBuilder();
		sb.append(aid)
		.append(SIGN_KEY);
		byte[] token = sb.toString().getBytes();
		localUrl.append(AppHelper.digest(token));
		return localUrl.toString();
	}

	/**
	 * Builds the same URL and token as getDetailUrl, with "share=1" appended after the token.
	 * Being static, it needs no instance. The token covers only aid, not the share flag.
	 */
	public static String getShareUrl(String aid){
		StringBuilder localUrl = new StringBuilder();
		localUrl.append(DETAIL_URL)
		.append(AID_PARAM)
		.append("=")
		.append(aid)
		.append("&")
		.append(DETAIL_TOKEN_PARAM)
		.append("=");
		StringBuilder sb = new StringBuilder();
		sb.append(aid)
		.append(SIGN_KEY);
		byte[] token = sb.toString().getBytes();
		localUrl.append(AppHelper.digest(token))
		.append("&")
		.append(SHARE_PARAM)
		.append("=")
		.append("1");
		return localUrl.toString();
	}

	/**
	 * Returns a page of a subject's articles, with the same paging and cache rules as getAds. sid
	 * is appended as given, with no encoding, so it must already be URL-safe.
	 */
	public SubjectList getSubject(String sid, int page, int size, Context context) {
		SubjectList result = null;
		StringBuilder localUrl = new StringBuilder();
		localUrl.append(SUBJECT_LIST_URL)
		.append(SID_PARAM)
		.append("=")
		.append(sid)
		.append("&")
		.append(SUBJECT_PAGE_PARAM)
		.append("=")
		.append(page)
		.append("&")
		.append(SUBJECT_SIZE_PARAM)
		.append("=")
		.append(size);
		if(1 != page) {
			//page不为1，先读缓存，缓存读不到，再去服务器去数据，服务器有数据的话，要写缓存
			String jsonStr = CacheManager.getInstance(context).get(localUrl.toString());
			if(TextUtils.isEmpty(jsonStr)) {
				Ref<String> response = new Ref<String>(null);
				int statusCode = HttpClient.get(localUrl.toString(), response);
				if (200 ==  statusCode && !TextUtils.isEmpty(response.value)) {
					if (null != response.value && !TextUtils.isEmpty(response.value)) {
						CacheManager.getInstance(context).put(localUrl.toString(), response.value, CACHE_TTL_SECONDS, true);
					}
					result = this.parseSubject(response.value);
					if (null == result) {	// 出错的内容不留在缓存里
						CacheManager.getInstance(context).remove(localUrl.toString());
					}
				} 
			} else {
				result = this.parseSubject(jsonStr);
			}
		} else {
			Ref<String> response = new Ref<String>(null);
			int statusCode = HttpClient.get(localUrl.toString(), response);
			if (200 ==  statusCode && !TextUtils.isEmpty(response.value)) {
				if (null != response.value && !TextUtils.isEmpty(response.value)) {
					CacheManager.getInstance(context).remove(localUrl.toString());
					CacheManager.getInstance(context).put(localUrl.toString(), response.value, CACHE_TTL_SECONDS, true);
				}
				result = this.parseSubject(response.value);
			} else {
				//请求失败时读缓存，缓存也没有数据则返回null
				String jsonStr = CacheManager.getInstance(context).get(localUrl.toString());
				if(!TextUtils.isEmpty(jsonStr)) {
					result = this.parseSubject(jsonStr);
				}
			}
		}
		return result;
	}

	/**
	 * A body status other than 200 yields null even when HTTP returned 200. Any missing key or
	 * wrong type throws JSONException, which is logged and also yields null, so one bad item
	 * discards the whole page.
	 */
	private AdList parseAds(String jsonStr) {
		AdList data = new AdList();
		try {
			JSONObject response = new JSONObject(jsonStr);
			// 0  解析status
			data.status = response.getInt(BaseResponse.STATUS_KEY);
			if (data.status != 200) {
				return null;
			}                                       
			// 1 解析message
			data.message = response.getString(BaseResponse.MESSAGE_KEY);
			// 2 读取data数组
			JSONArray array = response.getJSONArray(BaseResponse.DATA_KEY);
			data.items = new LinkedList<AdList.NewsItem>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = (JSONObject) array.get(i);
				// 2 读取一个data
				AdList.NewsItem item = new AdList.NewsItem();
				item.type = object.getInt("type");
				// The JSON key "id" fills articleId, "desc" fills label and "link" fills
				// downloadUrl, so a change on either side must keep these pairs.
				item.articleId = object.getString("id");
				item.title = object.getString("title");
				item.categoryId = object.getString("categoryId");
				item.categoryName = object.getString("categoryName");
				item.time = object.getLong("time");
				item.label = object.getString("desc");
				item.downloadUrl = object.getString("link");
				// 3 读取一个图集合
				JSONArray iamgeUrlAry = object.getJSONArray("imageUrl");
				// The array is sized from the JSON array, so an empty "imageUrl" list gives a
				// zero-length array rather than null.
				item.imageUrls = new String[iamgeUrlAry.length()];
				for (int j = 0; j < iamgeUrlAry.length(); j++) {
					String imageUrl = (String) iamgeUrlAry.get(j);
					item.imageUrls[j] = imageUrl;
				}
				data.items.add(item);
			}
		} catch (JSONException e) {
			// Element 0 is the frame where this Throwable was created, so the logged location is
			// this line in the parser, not the failing JSON read. The exception text carries the
			// detail.
			StackTraceElement stack = new Throwable().getStackTrace()[0];
			EventLogger.logError(stack.getFileName() + ":" + stack.getLineNumber(), e.toString());
			return null;
		}
		return data;
	}

	/**
	 * Uses the same status and error handling as parseAds. The key "name" fills title, and the
	 * "target" keys fill type, articleId and url.
	 */
	private AdListData parseBanners(String jsonStr) {
		AdListData data = new AdListData();
		try {
			JSONObject response = new JSONObject(jsonStr);
			// 0  解析status
			data.status = response.getInt(BaseResponse.STATUS_KEY);
			if (data.status != 200) {
				return null;
			}                                       
			// 1 解析message
			data.message = response.getString(BaseResponse.MESSAGE_KEY);
			// 2 读取data数组
			JSONArray array = response.getJSONArray(BaseResponse.DATA_KEY);
			data.items = new LinkedList<AdListData.AdItem>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = (JSONObject) array.get(i);
				// 2 读取一个data
				AdListData.AdItem item = new AdListData.AdItem();
				item.id = object.getString("id");
				item.title = object.getString("name");
				item.imageUrl = object.getString("imageUrl");
				item.type = object.getInt("targetType");
				item.articleId = object.getString("targetId");
				item.url = object.getString("targetUrl");
				item.categoryId = object.getString("categoryId");
				item.categoryName = object.getString("categoryName");
				data.items.add(item);
			}
		} catch (JSONException e) {
			StackTraceElement stack = new Throwable().getStackTrace()[0];
			EventLogger.logError(stack.getFileName() + ":" + stack.getLineNumber(), e.toString());
			return null;
		}
		return data;
	}

	/**
	 * Besides the items, it reads total, pageCount and pageSize from the top level. All three are
	 * required, so a body without any of them returns null.
	 */
	private CategoryList parseCategories(String jsonStr) {
		CategoryList data = new CategoryList();
		try {
			JSONObject response = new JSONObject(jsonStr);
			// 0  解析status
			data.status = response.getInt(BaseResponse.STATUS_KEY);
			if (data.status != 200) {
				return null;
			} 
			// 1 解析message
			data.message = response.getString(BaseResponse.MESSAGE_KEY);
			//2 解析total
			data.total = response.getInt("total");
			//3 解析pageCount
			data.pageCount = response.getInt("pageCount");
			//4 解析pageSize
			data.pageSize = response.getInt("pageSize");
			// 5 读取data数组
			JSONArray array = response.getJSONArray(BaseResponse.DATA_KEY);
			data.items = new LinkedList<CategoryList.CategoryItem>();
			for (int i = 0; i < array.length(); i++) { 
				JSONObject object = (JSONObject) array.get(i);
				// 2 读取一个data
				CategoryList.CategoryItem item = new CategoryList.CategoryItem();
				item.id = object.getString("id");
				item.title = object.getString("name");
				item.thumbUrl = object.getString("imageUrl");
				item.createTime = object.getLong("createTime");
				data.items.add(item);
			}
		} catch (JSONException e) {
			StackTraceElement stack = new Throwable().getStackTrace()[0];
			EventLogger.logError(stack.getFileName() + ":" + stack.getLineNumber(), e.toString());
			return null;
		}
		return data;
	}

	/**
	 * The item list exists before parsing starts, yet every failure still returns null rather than
	 * a partial object.
	 */
	private SubjectList parseSubject(String jsonStr) {
		SubjectList data = new SubjectList();
		data.items = new LinkedList<SubjectList.SubjectItem>();
		try {
			JSONObject response = new JSONObject(jsonStr);
			// 1 解析status
			data.status = response.getInt(BaseResponse.STATUS_KEY);
			if (data.status != 200) {
				return null;
			}
			// 2 解析message
			data.message = response.getString(BaseResponse.MESSAGE_KEY);
			// 3 读取专题名称
			data.subjectName = response.getString("subjectName");
			// 4 读取文章内容
			JSONArray array = response.getJSONArray(BaseResponse.DATA_KEY);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = (JSONObject) array.get(i);
				// 2 读取一个data
				SubjectList.SubjectItem item = new SubjectList.SubjectItem();
				item.title = object.getString("title");
				item.thumbUrl = object.getString("thumbUrl");
				item.pubTime = object.getLong("pubTime");
				// The JSON key "category" fills categoryName, while "categoryId" keeps its own
				// name.
				item.categoryName = object.getString("category");
				item.articleId = object.getString("articleId");
				item.categoryId = object.getString("categoryId");
				data.items.add(item);
			}
		} catch (JSONException e) {
			StackTraceElement stack = new Throwable().getStackTrace()[0];
			EventLogger.logError(stack.getFileName() + ":" + stack.getLineNumber(), e.toString());
			return null;
		}
		return data;
	}
}
