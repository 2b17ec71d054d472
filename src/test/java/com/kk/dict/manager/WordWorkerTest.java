/*
 * Checks that WordWorker and CidianWorker read characters and words from the dictionary databases.
 * setUp sets the global context and a new temp storage root with a dict folder. Each test copies
 * or unzips a database into place, then sends requests whose callback stores the result under its
 * request code. await() idles the main looper until that code appears. Fields such as zhujie name
 * files under the media prefix, which read() opens to check their text.
 */
package com.kk.dict.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.kk.dict.db.dict.DictDatabase;
import com.kk.dict.manager.ciku.CikuData;
import com.kk.dict.manager.ciku.CikuPackageState;
import com.kk.dict.manager.hanzi.cizu.CizuItem;
import com.kk.dict.manager.hanzi.word.WordDetail;
import com.kk.dict.utils.AppGlobals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class WordWorkerTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final Map<Integer, Object> results = new HashMap<Integer, Object>();
	private final BaseWorker.ResultCallback callback = (code, data) -> results.put(code, data);

	@Before
	public void setUp() throws Exception {
		AppGlobals.appContext = context;
		AppGlobals.storageRoot = Files.createTempDirectory("kkdict").toString() + "/";
		new File(AppGlobals.storageRoot + "dict").mkdirs();
	}

	/** Lets the main looper deliver worker results until the code has arrived. */
	private Object await(int code) throws Exception {
		for (int i = 0; i < 500 && !results.containsKey(code); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("no result " + code, results.containsKey(code));
		return results.get(code);
	}

	private String read(String prefix, String name) throws Exception {
		// The media prefix is a file URL, so the scheme is cut off before the path is joined with
		// the file name.
		return new String(Files.readAllBytes(new File(prefix.substring("file://".length()), name).toPath()), "UTF-8");
	}

	@Test
	@SuppressWarnings("unchecked")
	public void readsACharacterWithItsWordsAndSameSoundCharacters() throws Exception {
		// 与 SplashActivity 一样把 assets 中的 zidian.db 复制到位
		DictDatabase db = DictDatabase.getInstance();
		// Closed before the file is overwritten, so the singleton does not keep reading an older
		// copy.
		db.closeDatabase();
		try (InputStream in = context.getAssets().open("zidian.db");
				FileOutputStream out = new FileOutputStream(db.getDbDirectory() + db.getDbFileName())) {
			in.transferTo(out);
		}
		try (InputStream in = context.getAssets().open("zidian.info")) {
			assertEquals(Long.parseLong(new String(in.readAllBytes())), db.getDbFileCrc());
		}

		WordWorker.getInstance().request(1, '好', 12278L, callback);
		WordDetail word = (WordDetail) await(1);
		assertEquals("好", word.word);
		// The character's two readings come back in one string, separated by '#'.
		assertEquals("hǎo#hào", word.pinyin);
		assertEquals("女", word.bushou);
		assertEquals(4, word.jiegou);
		assertEquals(6, word.bihua);
		assertEquals(3, word.buwai);
		assertEquals("VBG", word.wubi);
		// zhujie holds a file name, not the note itself; the note text is read from under the
		// media prefix.
		assertTrue(read(ResourcePaths.getMediaPrefix(context), word.zhujie).contains("喜爱"));

		WordWorker.getInstance().requestByText(3000, "好", 6L, callback);
		List<CizuItem> cizu = (List<CizuItem>) await(3000);
		assertEquals(2, cizu.size());
		assertTrue(cizu.get(0).words.contains("你好"));
		// Each entry's words are matched as stored, including one that begins with '@'.
		assertTrue(cizu.get(0).words.contains("@好好学习"));
		assertTrue(cizu.get(1).words.contains("爱好"));

		// One call answers under two codes: 7 brings the same-sound characters grouped by reading,
		// in reading order, and 9 a WordDetail whose note file lists them.
		WordWorker.getInstance().requestSameSound(7, word, 9, 51L, callback);
		LinkedHashMap<String, List<WordDetail>> sameSound = (LinkedHashMap<String, List<WordDetail>>) await(7);
		assertEquals("[hǎo, hào]", sameSound.keySet().toString());
		assertEquals("郝", sameSound.get("hǎo").get(0).word);
		// The second answer may arrive after the first, so it gets its own wait.
		WordDetail withSameSound = (WordDetail) await(9);
		assertTrue(read(ResourcePaths.getMediaPrefix(context), withSameSound.zhujie).contains("hǎo：郝"));
		db.closeDatabase();
	}

	@Test
	public void readsAWordFromTheInstalledCikuPackage() throws Exception {
		// 与下载引擎一样把 zip 中唯一的文件解到 <storageRoot>dict/ciku.db
		try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(new File("target/server/ciku-1.zip").toPath()));
				FileOutputStream out = new FileOutputStream(AppGlobals.storageRoot + "dict/" + CikuPackageState.getInstance().getFileName())) {
			// The package zip must hold an entry; its bytes are copied to the file name
			// CikuPackageState expects.
			assertNotNull(zip.getNextEntry());
			zip.transferTo(out);
		}
		// clear() runs after the file is placed and again at the end, so package state from one
		// test does not reach the next.
		CikuPackageState.getInstance().clear();

		CidianWorker.getInstance().lookup(3017, "中国", 487L, callback);
		CikuData.WordItem item = (CikuData.WordItem) await(3017);
		assertEquals(5, item.id);
		assertEquals("zhōng#guó", item.pinyin);
		assertEquals("中华#华夏", item.tongyici);
		assertEquals(1, item.cizuType);
		assertTrue(read(ResourcePaths.getMediaPrefix(context), item.zhujie).contains("中华人民共和国"));

		// A word the package lacks is answered with null.
		CidianWorker.getInstance().lookup(3018, "没有的词", 487L, callback);
		assertEquals(null, await(3018));
		CikuPackageState.getInstance().clear();
	}
}
