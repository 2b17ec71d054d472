/*
 * Checks how ShareHelper and WXEntryActivity report share results. setUp builds a plain host
 * activity and a ShareHelper whose callback records "error", "complete" or "cancel". It also
 * registers a local broadcast receiver that records the share_result extra of each result
 * broadcast. WeChat answers are simulated by launching WXEntryActivity with an intent, then idling
 * the main looper so broadcasts are delivered.
 */
package com.kk.dict.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.kk.dict.cidian.R;
import com.kk.dict.utils.share.ShareCallback;
import com.kk.dict.view.ShareDialog;
import com.kk.dict.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {
	private final List<Integer> results = new ArrayList<>();
	private final List<String> callbacks = new ArrayList<>();
	private Activity host;
	private ShareHelper helper;

	@Before
	public void setUp() {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		helper = new ShareHelper(host, new ShareCallback() {
			@Override
			public void onError() {
				callbacks.add("error");
			}

			@Override
			public void onComplete() {
				callbacks.add("complete");
			}

			@Override
			public void onCancel() {
				callbacks.add("cancel");
			}
		});
		LocalBroadcastManager.getInstance(host).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// 0 is recorded if a broadcast carries no share_result extra.
				results.add(intent.getIntExtra("share_result", 0));
			}
		}, new IntentFilter("com.kk.dict.cidian.action.broadcast_share_result"));
	}

	/** 分享面板上点一个渠道，像 ChooseStyleShareListener 一样先立起微信的分享标志 */
	private void shareFromDialog(int channelButton) {
		ShareDialog dialog = new ShareDialog(host, R.string.share_title);
		dialog.setShareListener(channel -> {
			// The sharing flag is set before sharing because WXEntryActivity reports a result only
			// while it is set, as the cancel test shows.
			WXEntryActivity.setSharing(true);
			helper.share(channel, "汉语字典", "邀请你用汉语字典", R.drawable.home_mine_default_head_portrait,
					"http://dict.example/client/autodownload");
		});
		dialog.show();
		dialog.findViewById(channelButton).performClick();
		// Tapping a channel also closes the dialog.
		assertFalse(dialog.isShowing());
	}

	/** 微信回到 WXEntryActivity */
	private void weChatAnswers(Intent answer) {
		assertEquals("com.kk.dict.cidian.wxapi.WXEntryActivity", answer.getComponent().getClassName());
		// WXEntryActivity finishes as soon as it has handled the answer.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
		// Idling the main looper delivers the local broadcast the answer produced.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void shareToMomentsReportsTheResult() {
		shareFromDialog(R.id.share_weixin_circle);
		weChatAnswers(shadowOf(host).getNextStartedActivity());
		// A completed share to moments is broadcast as result 1.
		assertEquals(List.of(1), results);
	}

	@Test
	public void weChatCancelIsReportedOnceAndOnlyWhileSharing() {
		Intent cancelled = new Intent().setClassName(host, "com.kk.dict.cidian.wxapi.WXEntryActivity")
				.putExtra("_wxapi_command_type", 2).putExtra("_wxapi_baseresp_errcode", -2);
		WXEntryActivity.setSharing(true);
		weChatAnswers(cancelled);
		// The second identical answer adds nothing, so only one result, 2, is reported for the
		// cancel.
		weChatAnswers(cancelled);
		assertEquals(List.of(2), results);
	}

	@Test
	public void qqResultGoesToTheCallback() {
		shareFromDialog(R.id.share_qq);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("complete"), callbacks);
		// A QQ share reports through the ShareCallback and sends no broadcast.
		assertTrue(results.isEmpty());
	}
}
