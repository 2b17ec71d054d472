/*
 * Base for the app's activities: it starts the push agent, and where AppHelper.isMiui() holds it
 * switches theme and sets the status bar mode through reflection. Subclasses record the mode with
 * setStatusBarDark before calling super.onResume, which applies it after restoring brightness;
 * resume and pause are also reported to EventLogger.
 */
package com.kk.dict.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.kk.dict.analytics.EventLogger;
import com.kk.dict.cidian.R;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.utils.BrightnessHelper;
import com.umeng.message.PushAgent;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class BaseActivity extends Activity {
	private boolean statusBarDark;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();

		// MIUI上使用可设置状态栏字体颜色的主题
		if (AppHelper.isMiui()) {
			// Set after super.onCreate but before the subclass's setContentView, since subclasses
			// call this method first.
			setTheme(R.style.Theme_darkStatus);
		}
	}
	
	@Override
	protected void onResume() {
		BrightnessHelper.restoreAppBrightness(this);
		super.onResume();
		
		EventLogger.onResume(this);
		if (AppHelper.isMiui()) {
			applyStatusBarFlags(statusBarDark);
			// Walks decor view child 0, then its child 1, then that view's child 0, and lets it
			// fit system windows; the casts rely on that view layout.
			View actionbar = ((ViewGroup) ((ViewGroup) ((ViewGroup) getWindow().getDecorView()).getChildAt(0)).getChildAt(1)).getChildAt(0);
			if (actionbar != null) {
				actionbar.setFitsSystemWindows(true);
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		EventLogger.onPause(this);
	}

	// 设置状态栏颜色模式
	protected void setStatusBarDark(boolean flag) {
		statusBarDark = flag;
	}

	// 设置白色字体模式
	protected void setDarkStatusBar() {
		applyStatusBarFlags(true);
	}
	
	// 设置黑色字体模式
	protected void setLightStatusBar() {
		applyStatusBarFlags(false);
	}

	/**
	 * Reads the transparent and dark-mode flag values from MiuiWindowManager$LayoutParams and
	 * calls the window's setExtraFlags; any reflection failure is printed and nothing further is
	 * applied.
	 */
	private void applyStatusBarFlags(boolean darkMode) {
		if (AppHelper.isMiui()) {
			Window window = getWindow();
			Class<? extends Window> clazz = window.getClass();
			try {
				int tranceFlag = 0;
				int darkModeFlag = 0;
				Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
				Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_TRANSPARENT");
				tranceFlag = field.getInt(layoutParams);
				field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
				darkModeFlag = field.getInt(layoutParams);
				Method method = null;
				method = clazz.getMethod("setExtraFlags", int.class, int.class);
				// Dark mode sets the transparent flag and clears the dark-mode flag in two calls;
				// light mode sets both flags in one call.
				if (darkMode) {
					// 清除黑色字体
					method.invoke(window, tranceFlag, tranceFlag);
					method.invoke(window, 0, darkModeFlag);
				} else {
					method.invoke(window, tranceFlag | darkModeFlag, tranceFlag | darkModeFlag);
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}
}
