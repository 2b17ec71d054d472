/*
 * Looks up word-group data from two HTTP endpoints: searchList pages through matching words, and
 * searchDetail fetches one word's pinyin, synonyms, antonyms, description and a style string. Each
 * public method checks its arguments, stores the caller's callback in a field, and starts an
 * AsyncTask. The task builds a signed GET URL, reads the body and parses the JSON into a result
 * object on a background thread. onPostExecute then hands the HTTP status and the result to the
 * stored callback on the main thread. The detail task also keeps a font-size and style cache in
 * the searcher's fields, shared across calls.
 */
package com.kk.dict.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.kk.dict.analytics.EventLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CiZuSearcher {

    /**
     * Part-of-speech filter sent as the pos parameter; searchList accepts only POS_ALL through
     * POS_ADJ.
     */
    public static final int POS_ALL = 0;
    public static final int POS_NOUN = 1;
    public static final int POS_VERB = 2;
    public static final int POS_ADJ = 3;

    /**
     * Word-type filter sent as wtype; searchList maps any value outside WTYPE_ALL..WTYPE_OTHER to
     * WTYPE_OTHER instead of rejecting it.
     */
    public static final int WTYPE_ALL = 0;
    public static final int WTYPE_SIMPLE = 1;
    public static final int WTYPE_FULL = 2;
    public static final int WTYPE_OTHER = 3;

    public static final int STYLE_ONE = 1;
    public static final int STYLE_TWO = 2;
    public static final int STYLE_THREE = 3;

    /**
     * Upper bound on the page size that searchList accepts.
     */
    private static final int MAX_SIZE = 1000;
    /**
     * Compared both with the connection's response code and with the status field inside the JSON
     * body.
     */
    private static final int HTTP_OK = 200;
    private static final String EMPTY_STRING = "";
    private static final String EMPTY_KEY = "";

    /**
     * Each search call replaces the matching callback, so a task that finishes after a newer call
     * reports to the newer callback.
     */
    private DetailCallback detailCallback;
    private ListCallback listCallback;

    /**
     * Font level of the last successful detail request and the style it returned. The -1 start
     * value means nothing is cached, so the first request always sends its real level. These
     * fields are read and written from the tasks' background threads.
     */
    private int cachedFontSize = -1;
    private String cachedStyle = EMPTY_STRING;

    public void searchList(Context context, String word, int pos, int page, int size, int wtype,
            ListCallback listCallback) {
        // Invalid input goes to DebugUtils.failUnreachable and returns without starting a task, so
        // the callback is never invoked.
        if (listCallback == null) {
            DebugUtils.failUnreachable();
            return;
        } else if (TextUtils.isEmpty(word) || pos < POS_ALL || pos > POS_ADJ || page < 1 || size < 0
                || size > MAX_SIZE) {
            DebugUtils.failUnreachable();
            return;
        } else if (wtype < WTYPE_ALL || wtype > WTYPE_OTHER) {
            wtype = WTYPE_OTHER;
        }
        this.listCallback = listCallback;

        ListLoadTask task = new ListLoadTask(context, word, pos, page, size, wtype);
        // Above API 10, tasks run on the shared thread pool so several searches can proceed in
        // parallel; older versions use execute().
        if (Build.VERSION.SDK_INT > 10) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    public void searchDetail(Context context, String word, int fontSizeLevel,
            DetailCallback callback) {
        if (callback == null) {
            DebugUtils.failUnreachable();
            return;
        } else if (TextUtils.isEmpty(word) || fontSizeLevel < KeyEncoder.LEVEL_0
                || fontSizeLevel > KeyEncoder.LEVEL_3) {
            DebugUtils.failUnreachable();
            return;
        }
        this.detailCallback = callback;

        DetailLoadTask task = new DetailLoadTask(context, word, fontSizeLevel);
        if (Build.VERSION.SDK_INT > 10) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /* ===============================================================================================================
     * 查询列表任务
     * ===============================================================================================================
     */

    private class ListLoadTask extends AsyncTask {
        private String word;
        private int pos;
        private int page;
        private int size;
        private int wtype;

        private int httpStatus;
        private Context context;

        /**
         * Holds all request parameters so doInBackground needs no arguments; httpStatus stays 0
         * unless fetchUrl gets a response code.
         */
        private ListLoadTask(Context context, String word, int pos, int page, int size, int wtype) {
            this.context = context;
            this.word = word;
            this.pos = pos;
            this.page = page;
            this.size = size;
            this.wtype = wtype;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // 计算签名token，并编码url
            String token = AppHelper.digest((word + page + size + pos + "").getBytes());
            // The token digests word, page, size and pos concatenated in that order, without
            // wtype: word "天", page 1, size 20, pos 0 gives the digest of "天1200". If UTF-8
            // encoding throws, the exception is logged and encodedWord stays null.
            String encodedWord = null;
            try {
                encodedWord = URLEncoder.encode(word, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                EventLogger.logError(element.getFileName() + ":" + element.getLineNumber(),
                        e.toString());
            }

            ListResult result = null;
            // A null encoded word yields an empty ListResult (zero fields, null words) without any
            // network call, and httpStatus stays 0.
            if (TextUtils.isEmpty(encodedWord)) {
                result = new ListResult();
            } else {
                // 构造url
                String url = LIST_URL + PARAM_WORD + "=" + encodedWord + "&" + PARAM_POS + "="
                        + pos + "&" + PARAM_PAGE + "=" + page + "&" + PARAM_SIZE + "=" + size + "&"
                        + PARAM_TOKEN + "=" + token + "&" + PARAM_WTYPE + "=" + wtype;

                Ref<String> responseRef = new Ref<String>(null);
                // fetchUrl returns the transport status and fills responseRef only on a 200
                // response.
                httpStatus = fetchUrl(context, url, responseRef);

                // No body (non-200 or I/O failure) gives an empty ListResult whose words list is
                // null; only parseList creates the list.
                if (TextUtils.isEmpty(responseRef.value)) {
                    result = new ListResult();
                } else {
                    result = parseList(responseRef.value);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object obj) {
            super.onPostExecute(obj);
            // Runs on the main thread; the callback receives the HTTP response code separately
            // from the status parsed out of the JSON body.
            ListResult result = (ListResult) obj;
            listCallback.onListResult(httpStatus, result);
        }

        private int fetchUrl(Context context, String url, Ref<String> hResponse) {
            // Stays 0 when the URL, the connection or getResponseCode throws, so callers can tell
            // "no response" from an HTTP error code.
            int httpStatus = 0;

            try {
                URL httpUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("GET");

                httpStatus = conn.getResponseCode();
                // The body is read only for 200; for other codes hResponse keeps its null value.
                if (HTTP_OK == httpStatus) {
                    StringBuffer response = new StringBuffer();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                            conn.getInputStream(), "utf-8"));
                    String line;
                    // readLine strips line breaks, so a multi-line body is joined without
                    // separators; JSON parsing is unaffected.
                    while ((line = bufferedReader.readLine()) != null) {
                        response.append(line);
                    }
                    hResponse.value = response.toString();
                    bufferedReader.close();
                }
            } catch (Exception e) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                EventLogger.logError(element.getFileName() + ":" + element.getLineNumber(),
                        e.toString());
            }
            return httpStatus;
        }

        private ListResult parseList(String jsonData) {
            ListResult result = new ListResult();
            // On this path words is non-null even when parsing fails at once.
            result.words = new LinkedList<String>();
            try {
                JSONObject object = new JSONObject(jsonData);
                result.message = object.getString(RESP_MESSAGE);
                result.status = object.getInt(RESP_STATUS);

                // Paging fields and words are read only when the body's status is 200. Otherwise
                // they stay 0 and the list stays empty, while message and status are kept.
                if (result.status == HTTP_OK) {
                    result.total = object.getInt(RESP_TOTAL);
                    result.pageCount = object.getInt(RESP_PAGE_COUNT);
                    result.pageSize = object.getInt(RESP_PAGE_SIZE);
                    JSONArray array = object.getJSONArray(KEY_DATA_LIST);
                    if (array != null) {
                        for (int i = 0; i < array.length(); ++i) {
                            // A non-string element throws ClassCastException, which the catch
                            // below handles; words added before it stay in the list.
                            String word = (String) array.get(i);
                            result.words.add(word);
                        }
                    }
                }
            } catch (Exception e) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                EventLogger.logError(element.getFileName() + ":" + element.getLineNumber(),
                        e.toString());
            }
            return result;
        }
    }

    /**
     * Called on the main thread with the HTTP code (0 when no response arrived) and a non-null
     * result.
     */
    public interface ListCallback {
        public void onListResult(int status, ListResult result);
    }

    /**
     * A non-static inner class, so each instance is tied to a CiZuSearcher. Here status is the
     * JSON body's status, not the HTTP code.
     */
    public class ListResult {
        public int status;
        public String message;
        public int total;
        public int pageCount;
        public int pageSize;
        public List<String> words;
    }

    /* ===============================================================================================================
     *  查询具体词语及其释义
     * ===============================================================================================================
     */

    private class DetailLoadTask extends AsyncTask {
        private int fontSize;
        private String word;

        private int httpStatus;
        private Context context;

        public DetailLoadTask(Context context, String word, int fontSize) {
            this.context = context;
            this.word = word;
            this.fontSize = fontSize;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // When the requested level equals the cached one, LEVEL_0 is sent instead, and the
            // cached style is substituted after a successful response. Example: requesting level 2
            // twice, the first call sends 2 and caches its style with cachedFontSize 2; the second
            // sends 0 and gets the cached style.
            int fontLevel = fontSize;
            if (cachedFontSize == fontLevel) {
                fontLevel = KeyEncoder.LEVEL_0;
            }

            // 计算签名token，并编码url
            String token = AppHelper.digest((word + fontLevel + "").getBytes());
            // The token digests word plus the level actually sent, so "天" at the cached level
            // digests "天0". An encoding failure is logged and leaves encodedWord null.
            String encodedWord = null;
            try {
                encodedWord = URLEncoder.encode(word, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                EventLogger.logError(element.getFileName() + ":" + element.getLineNumber(),
                        e.toString());
            }

            DetailResult detailResult = null;
            // Without an encoded word, an empty DetailResult is returned and no request is made.
            if (TextUtils.isEmpty(encodedWord)) {
                detailResult = new DetailResult();
            } else {
                // 构造url
                String url = DETAIL_URL + "w=" + encodedWord + "&" + KEY_FONT_SIZE
                        + "=" + fontLevel + "&" + KEY_TOKEN + "=" + token;
                Ref<String> responseRef = new Ref<String>(null);
                // This fetchUrl sets the body to an empty string on exceptions; both null and
                // empty lead to an empty DetailResult below.
                httpStatus = fetchUrl(context, url, responseRef);
                if (TextUtils.isEmpty(responseRef.value)) {
                    detailResult = new DetailResult();
                } else {
                    detailResult = parseDetail(responseRef.value);
                    // 成功，缓存格式
                    if (detailResult.status == HTTP_OK) {
                        if (cachedFontSize != fontSize) {
                            cachedStyle = detailResult.style;
                            cachedFontSize = fontSize;
                        } else {
                            detailResult.style = cachedStyle;
                        }
                    }
                }
            }
            return detailResult;
        }

        @Override
        protected void onPostExecute(Object obj) {
            super.onPostExecute(obj);
            DetailResult searchResult = (DetailResult) obj;
            // Delivered on the main thread to whichever DetailCallback was stored most recently.
            detailCallback.onDetailResult(httpStatus, searchResult);
        }

        private int fetchUrl(Context context, String url, Ref<String> hResponse) {
            // Stays 0 unless a response code was read.
            int httpStatus = 0;

            try {
                URL httpUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("GET");

                httpStatus = conn.getResponseCode();
                if (HTTP_OK == httpStatus) {
                    StringBuffer response = new StringBuffer();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                            conn.getInputStream(), "utf-8"));
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        response.append(line);
                    }
                    hResponse.value = response.toString();
                    bufferedReader.close();
                }
            } catch (Exception e) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                EventLogger.logError(element.getFileName() + ":" + element.getLineNumber(),
                        e.toString());
                // Clears any partial body so the caller treats the failure as no response.
                hResponse.value = EMPTY_STRING;
            }
            return httpStatus;
        }

        private DetailResult parseDetail(String jsonData) {
            DetailResult searchResult = new DetailResult();
            try {
                JSONObject object = new JSONObject(jsonData);
                searchResult.message = object.getString(KEY_MESSAGE);
                searchResult.status = object.getInt(KEY_STATUS);

                // Word fields come from the nested data object but style comes from the top level.
                // A missing key throws, is logged, and leaves later fields null.
                if (searchResult.status == HTTP_OK) {
                    JSONObject dataObj = object.getJSONObject(KEY_DATA);
                    searchResult.word = dataObj.getString(KEY_WORD);
                    searchResult.pinyin = dataObj.getString(KEY_PINYIN);
                    searchResult.synonyms = dataObj.getString(KEY_SYNONYM);
                    searchResult.antonyms = dataObj.getString(KEY_ANTONYM);
                    searchResult.description = dataObj.getString(KEY_DESC);
                    searchResult.style = object.getString(KEY_STYLE);
                }
            } catch (Exception e) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                EventLogger.logError(element.getFileName() + ":" + element.getLineNumber(),
                        e.toString());
            }
            return searchResult;
        }
    }

    public interface DetailCallback {
        public void onDetailResult(int status, DetailResult result);
    }

    /**
     * Static, unlike ListResult, so it can be created without a searcher. Its strings stay null
     * when there is no response or the body status is not 200.
     */
    public static class DetailResult {
        public int status;
        public String message;
        public String word;
        public String pinyin;
        public String synonyms;
        public String antonyms;
        public String description;
        public String style;
    }

    /* ===============================================================================================================
     *  网络API及JSON相应关键点名称常量定义
     * ===============================================================================================================
     */

    private static final String DETAIL_URL = "http://api.example/cizu/detailType.do?";

    /**
     * Both URL constants end in '?' so parameters are appended directly; detail requests send the
     * word as "w" plus these KEY_ names. KEY_DATA and KEY_DATA_LIST name the same JSON field, read
     * as an object for details and as an array for lists.
     */
    private static final String KEY_STATUS = "status";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_DATA = "data";
    private static final String KEY_DATA_LIST = "data";
    private static final String KEY_WORD = "word";
    private static final String KEY_PINYIN = "pinyin";
    private static final String KEY_SYNONYM = "tongyici";
    private static final String KEY_ANTONYM = "fanyici";
    private static final String KEY_DESC = "desc";
    private static final String KEY_STYLE = "style";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_FONT_SIZE = "fontSize";

    private static final String LIST_URL = "http://words.example/cizu/list.do?";

    /**
     * Query parameter names for list requests, appended in the order word, pos, page, size, token,
     * wtype.
     */
    private static final String PARAM_WORD = "word";
    private static final String PARAM_POS = "pos";
    private static final String PARAM_PAGE = "page";
    private static final String PARAM_SIZE = "size";
    private static final String PARAM_TOKEN = "token";
    private static final String PARAM_WTYPE = "wtype";

    /**
     * JSON fields read from a list response; the word array itself is read with KEY_DATA_LIST.
     */
    private static final String RESP_STATUS = "status";
    private static final String RESP_MESSAGE = "message";
    private static final String RESP_TOTAL = "total";
    private static final String RESP_PAGE_COUNT = "pageCount";
    private static final String RESP_PAGE_SIZE = "pageSize";
}
