/*
 * Checks the counts SearchManager returns against the zidian database that
 * SearchActivityTest.installZidian puts in place. request() sends one query and waits with waitFor
 * until its code appears in the results map. It then removes the entry, so a later request with
 * the same code waits for a new answer.
 */
package com.kk.dict.manager;

import static com.kk.dict.activity.DownloadActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.kk.dict.activity.SearchActivityTest;
import com.kk.dict.db.dict.DictDatabase;
import com.kk.dict.manager.data.summary.SearchResultInfo;
import com.kk.dict.utils.AppGlobals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SearchManagerTest {
	private final Map<Integer, Object> results = new HashMap<Integer, Object>();

	private Object request(int code, String key) {
		SearchManager.getInstance().request(code, key, (c, data) -> results.put(c, data));
		// The callback may run on another thread; waitFor polls until the answer for this code has
		// been stored.
		waitFor(() -> results.containsKey(code));
		return results.remove(code);
	}

	/** The counts that choose between the common characters and all: all, and the common ones. */
	@Test
	public void countsAllAndCommonCharacters() throws Exception {
		SearchActivityTest.installZidian();
		SearchResultInfo radical = (SearchResultInfo) request(11, "女");
		assertEquals(3, radical.totalCount);
		assertEquals(3, radical.matchCount);
		// 好 has two readings of hao and counts once; 郝 is not a common character
		SearchResultInfo syllable = (SearchResultInfo) request(13, "hao");
		// totalCount is 2 because each character counts once.
		assertEquals(2, syllable.totalCount);
		assertEquals(1, syllable.matchCount);
	}

	@Test
	public void withoutTheDatabaseNothingIsFound() throws Exception {
		SearchActivityTest.installZidian();
		// The database is closed before its file is deleted. With no file, the radical query
		// reports a total of 0 and the code-12 query an empty list.
		DictDatabase.getInstance().closeDatabase();
		assertTrue(new File(AppGlobals.storageRoot + "dict/zidian.db").delete());
		assertEquals(0, ((SearchResultInfo) request(11, "女")).totalCount);
		assertTrue(((List<?>) request(12, "6")).isEmpty());
	}
}
