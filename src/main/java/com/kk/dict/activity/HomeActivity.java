/*
 * Builds the three-panel home screen and keeps the dictionary panel dressed in the current skin.
 * onCreate stores a skin chosen elsewhere, builds the panels, wires tabs and pager, and registers
 * a local login receiver. For a new user skin it opens an image picker, and onActivityResult
 * copies the picked image, records its path and reapplies the skin. applyStyle picks the layout
 * and background. When a downloadable skin has no local file, it starts a background download, and
 * that thread reapplies the skin if it is still current.
 */
package com.kk.dict.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.analytics.EventLogger;
import com.kk.dict.cidian.R;
import com.kk.dict.cidian.provider.AppSettings;
import com.kk.dict.cidian.provider.StyleContract;
import com.kk.dict.cidian.provider.StyleContract.ImageStyle;
import com.kk.dict.cidian.provider.StyleContract.ResourceStyle;
import com.kk.dict.cidian.provider.StyleContract.StyleItem;
import com.kk.dict.cidian.provider.StyleContract.UserSkin;
import com.kk.dict.user.HttpClient;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.utils.BitmapDecoder;
import com.kk.dict.utils.Ref;
import com.kk.dict.utils.SkinHelper;
import com.kk.dict.view.HomeDictView;
import com.kk.dict.view.HomeFoundView;
import com.kk.dict.view.HomeMineView;
import com.kk.dict.view.ListViewPager;

import org.apache.http.HttpStatus;
import org.apache.http.util.ByteArrayBuffer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 首页：查字、发现、我的三个面板，左右滑动或点下面的标签切换。查字面板的布局和背景随当前皮肤
 * （AppSettings.getCurrentStyleId）；皮肤页选中的皮肤经 EXTRA_SHOW_STYLE / EXTRA_STYLE_ID 带来，
 * 新建的自制皮肤（EXTRA_SHOW_MESSAGE）先去选一张图。登录成功的广播让“我的”面板刷新并同步收藏。
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	public static final String EXTRA_SHOW_MESSAGE = "show_message";
	public static final String EXTRA_SHOW_STYLE = "show_style";
	public static final String EXTRA_STYLE_ID = "style_id";
	private static final String LOGIN_SUCCESS_ACTION = "com.kk.dict.cidian.action.broadcast_login_success";
	/**
	 * Request code for the skin image picker; every other result is forwarded to mineView.
	 */
	private static final int REQUEST_SKIN_IMAGE = 1;
	/** 经典皮肤（style2 的 _id 1）用带“经典版”字样的布局 */
	private static final int CLASSIC_STYLE_ID = 1;

	private HomeDictView dictView;
	private HomeFoundView foundView;
	private HomeMineView mineView;
	private ListViewPager pager;
	private TextView[] tabs;
	/**
	 * Id of the user skin waiting for an image. It names the copied file and becomes the current
	 * skin once the image is saved.
	 */
	private int makingSkinId;
	private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mineView.refresh();
			mineView.syncFavorites();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		Intent intent = getIntent();
		// The chosen id is stored before applyStyle below, so the new skin is the one drawn.
		if (intent.getBooleanExtra(EXTRA_SHOW_STYLE, false)) {
			AppSettings.setCurrentStyleId(this, intent.getIntExtra(EXTRA_STYLE_ID, 0));
		}
		dictView = new HomeDictView(this);
		applyStyle();
		// The title is read only after applyStyle has inflated the panel's layout.
		setTitle(dictView.getAppName());
		// 两个参数的构造方法（布局里用的那个）才会载入资讯和轮播
		foundView = new HomeFoundView(this, null);
		mineView = new HomeMineView(this);
		pager = (ListViewPager) findViewById(R.id.home_pager);
		pager.setAdapter(new PanelAdapter(dictView, foundView, mineView));
		pager.setOnPageChangeListener(this);
		tabs = new TextView[] {(TextView) findViewById(R.id.home_tab_dict), (TextView) findViewById(R.id.home_tab_found),
				(TextView) findViewById(R.id.home_tab_mine)};
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		// Called directly so the first tab is coloured at start, before any page change has
		// happened.
		onPageSelected(0);
		// Unregistered in onDestroy; while registered, each login broadcast refreshes mineView and
		// starts a favourites sync.
		LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, new IntentFilter(LOGIN_SUCCESS_ACTION));

		if (intent.getBooleanExtra(EXTRA_SHOW_MESSAGE, false)) {
			// 新建的自制皮肤还没有图：选好之前藏起工具按钮
			makingSkinId = intent.getIntExtra(EXTRA_STYLE_ID, 0);
			// Made visible again in onActivityResult whatever the picker returns.
			dictView.setToolButtonsVisible(false);
			Toast.makeText(this, R.string.home_skin_choose_image, Toast.LENGTH_SHORT).show();
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_SKIN_IMAGE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		dictView.updateHwrOcrVisibility();
		dictView.setRedDotVisible(!SkinHelper.isSkinViewed(this));
		mineView.refresh();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
		foundView.release();
		foundView.unregisterNetworkReceiver();
		dictView.reset();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_SKIN_IMAGE) {
			mineView.onActivityResult(requestCode, resultCode, data);
			return;
		}
		dictView.setToolButtonsVisible(true);
		// 没选图的自制皮肤留着空路径，下次进皮肤页时删掉
		String path = (resultCode == RESULT_OK && data != null) ? saveSkinImage(data.getData()) : null;
		// Only a successfully copied image changes the current skin; on cancel or copy failure the
		// previous skin stays.
		if (path != null) {
			StyleContract.updateUserSkinPath(this, makingSkinId, path);
			AppSettings.setCurrentStyleId(this, makingSkinId);
			applyStyle();
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabs.length; i++) {
			if (v == tabs[i]) {
				// Jumps without animation; the pager then calls onPageSelected, which recolours
				// the tabs.
				pager.setCurrentItem(i, false);
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(getResources().getColor(i == position ? R.color.red_ff3b30 : R.color.text_gray_999999));
		}
		// Page 0 logs nothing here.
		if (position == 1) {
			EventLogger.logEvent(this, "main_discover_click");
		} else if (position == 2) {
			EventLogger.logEvent(this, "main_mydict_click");
		}
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * 按当前皮肤重建查字面板：经典皮肤换布局；内置皮肤用它的图，可下载的皮肤用下载好的图（还没有时用缩略图，并去下载），
	 * 自制皮肤用用户的图和它的名字作标题。
	 */
	private void applyStyle() {
		int styleId = AppSettings.getCurrentStyleId(this);
		// Old views are removed first so that reapplying a skin does not stack a second layout.
		dictView.removeAllViews();
		dictView.inflateLayout(styleId == CLASSIC_STYLE_ID ? R.layout.home_dict_classic : R.layout.home_dict);
		dictView.findViewById(R.id.main_skin_button_first_prompt_id).setVisibility(
				AppSettings.isSkinPromptShown(this) ? View.VISIBLE : View.GONE);
		StyleItem style = findStyle(styleId);
		// With no matching style, only the layout is replaced and the view keeps whatever
		// background it had.
		if (style == null) {
			return;
		}
		Bitmap image = null;
		String drawableName = null;
		// Type 0 uses a drawable only, type 1 prefers its local file, and any other type is a user
		// skin.
		if (style.type == 0) {
			drawableName = ((ResourceStyle) style.data).drawableName;
		} else if (style.type == 1) {
			ImageStyle imageStyle = (ImageStyle) style.data;
			drawableName = imageStyle.drawableName;
			// An empty local path starts a download and leaves image null, so the drawable below
			// is shown meanwhile. Every applyStyle call while the path is still empty starts
			// another download.
			if (TextUtils.isEmpty(imageStyle.localPath)) {
				// 还没下载：先显示缩略图的颜色
				downloadSkin(style.id, imageStyle.downloadUrl);
			} else {
				image = decodeSkin(imageStyle.localPath);
			}
		} else {
			image = decodeSkin(((UserSkin) style.data).imagePath);
			dictView.setTitle(((UserSkin) style.data).name);
		}
		// A decoded image wins. If decoding returns null, a type 1 skin falls back to its
		// drawable, while a user skin, with no drawable name, gets no new background.
		if (image != null) {
			dictView.setBackgroundDrawable(new BitmapDrawable(getResources(), image));
		} else if (drawableName != null) {
			dictView.setBackgroundResource(getResources().getIdentifier(drawableName, "drawable", getPackageName()));
		}
	}

	private StyleItem findStyle(int styleId) {
		// Types are searched in the order 0, 1, 2, and the first item with a matching id is
		// returned.
		for (int type = 0; type <= 2; type++) {
			for (StyleItem item : StyleContract.getStyleItems(this, type)) {
				if (item.id == styleId) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * 后台下载皮肤图存到应用目录，路径记入 style2；下载好时这张皮肤仍在用，就换上它。
	 */
	private void downloadSkin(final int styleId, final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Ref<ByteArrayBuffer> data = new Ref<ByteArrayBuffer>(null);
				// Any status other than 200 ends the thread without a retry or a message.
				if (HttpClient.download(url, data) != HttpStatus.SC_OK) {
					return;
				}
				// Same skin_<id> naming as saveSkinImage, so there is one file per style id.
				File file = new File(getFilesDir(), "skin_" + styleId);
				try {
					FileOutputStream out = new FileOutputStream(file);
					out.write(data.value.buffer(), 0, data.value.length());
					out.close();
				} catch (IOException e) {
					// Frame 0 of a Throwable created here is this method's own file and line,
					// which is logged with the error.
					StackTraceElement element = new Throwable().getStackTrace()[0];
					EventLogger.logError(element.getFileName() + ":" + element.getLineNumber(), e.toString());
					return;
				}
				StyleContract.updateUserSkinPath(HomeActivity.this, styleId, file.getPath());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Checked on the UI thread because the user may have switched skins or
						// left the screen while the download ran.
						if (AppSettings.getCurrentStyleId(HomeActivity.this) == styleId && !isFinishing()) {
							applyStyle();
						}
					}
				});
			}
		}).start();
	}

	private Bitmap decodeSkin(String path) {
		// Bounded by the screen size and decoded as RGB_565, two bytes per pixel, half of
		// ARGB_8888.
		return BitmapDecoder.decodeWithinBounds(path, AppHelper.getScreenWidth(this), AppHelper.getScreenHeight(this),
				Bitmap.Config.RGB_565);
	}

	/**
	 * 把选中的图复制到应用目录，返回路径；失败时为 null。
	 */
	private String saveSkinImage(Uri uri) {
		// Any earlier image stored for the same skin id is overwritten.
		File file = new File(getFilesDir(), "skin_" + makingSkinId);
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[64 * 1024];
			int bytes;
			// Copies in 64 KB chunks until read returns -1 at the end of the stream.
			while ((bytes = in.read(buffer)) > 0) {
				out.write(buffer, 0, bytes);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			StackTraceElement element = new Throwable().getStackTrace()[0];
			EventLogger.logError(element.getFileName() + ":" + element.getLineNumber(), e.toString());
			return null;
		}
		return file.getPath();
	}

	/**
	 * 三个面板固定不变。
	 */
	private static class PanelAdapter extends PagerAdapter {
		/**
		 * The same three views are handed out on every instantiateItem, so each panel keeps its
		 * state while off screen.
		 */
		private final View[] panels;

		PanelAdapter(View... panels) {
			this.panels = panels;
		}

		@Override
		public int getCount() {
			return panels.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the key, so comparing identities is
			// enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(panels[position]);
			return panels[position];
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing only detaches the view; the instance stays in panels and is added again
			// later.
			container.removeView(panels[position]);
		}
	}
}
