/*
 * The "mine" tab inflates home_mine at construction, routes taps on the user area and the
 * favorites, download, invite and setting rows, and shows the account's name and portrait. refresh
 * reads the new-word and book counts and the account display from local stores. syncFavorites
 * fetches favorites from the server; UserInfoListener then starts two database inserts, and their
 * FavoriteCountListener instances update the shared counts and the newWordAdding flag.
 * openFavorites reads that shared state to decide what a favorites tap does.
 */
package com.kk.dict.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.activity.AccountInfoActivity;
import com.kk.dict.activity.DownloadActivity;
import com.kk.dict.activity.FavoriteActivity;
import com.kk.dict.activity.LoginActivity;
import com.kk.dict.activity.MyNewWordActivity;
import com.kk.dict.activity.SettingActivity;
import com.kk.dict.analytics.EventLogger;
import com.kk.dict.cidian.R;
import com.kk.dict.cidian.provider.AsyncDictDatabase;
import com.kk.dict.cidian.provider.AsyncHandlerBase;
import com.kk.dict.cidian.provider.BookDao;
import com.kk.dict.cidian.provider.NewWordStore;
import com.kk.dict.user.SyncService;
import com.kk.dict.user.UserCallbacks;
import com.kk.dict.user.account.AccountManager;
import com.kk.dict.user.account.AccountPrefs;
import com.kk.dict.user.favorite.FavoriteInfo;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.utils.ShareHelper;
import com.kk.dict.volley.VolleyImageManager;

public class HomeMineView extends RelativeLayout implements View.OnClickListener {
	private LinearLayout favoritesLayout;
	private LinearLayout downloadLayout;
	private LinearLayout inviteLayout;
	private LinearLayout settingLayout;
	private TextView userNameText;
	private ImageView headImage;
	/**
	 * Also cast to Activity for ShareHelper, so this view must be built with an Activity context
	 * or construction throws ClassCastException.
	 */
	Context context;
	private int favoriteCount;
	private int newWordCount;

	/**
	 * True from syncFavorites until the fetch returns null or the second insert result arrives;
	 * while true, a favorites tap with no books shows a wait toast.
	 */
	private boolean newWordAdding;
	private boolean countsLoaded;
	ShareHelper shareHelper;

	public HomeMineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HomeMineView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.home_mine, this);
		favoritesLayout = (LinearLayout) findViewById(R.id.home_mine_favorites);
		downloadLayout = (LinearLayout) findViewById(R.id.home_mine_function_download);
		inviteLayout = (LinearLayout) findViewById(R.id.home_mine_invite_friends);
		settingLayout = (LinearLayout) findViewById(R.id.home_mine_setting);
		headImage = (ImageView) findViewById(R.id.home_mine_user_head_portarit);
		userNameText = (TextView) findViewById(R.id.home_mine_user_name);

		userNameText.setOnClickListener(this);
		headImage.setOnClickListener(this);
		favoritesLayout.setOnClickListener(this);
		downloadLayout.setOnClickListener(this);
		inviteLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);

		shareHelper = new ShareHelper((Activity) this.context);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(favoritesLayout)) {
			EventLogger.logEvent(context, "mydict_favorites_click");
			openFavorites();
		} else if (v.equals(downloadLayout)) {
			Intent intent = new Intent(context,
					DownloadActivity.class);
			context.startActivity(intent);
		} else if (v.equals(inviteLayout)) {
			EventLogger.logEvent(context, "mydict_share_click");
			share();
		} else if (v.equals(settingLayout)) {
			Intent intent = new Intent(context,
					SettingActivity.class);
			context.startActivity(intent);
		} else if (v.equals(userNameText) || v.equals(headImage)) {
			// Login state is read again on each tap, so a login made elsewhere counts even before
			// refresh runs.
			if (!isLoggedIn(AccountPrefs.getAccountType(
					context))) {
				EventLogger.logEvent(context, "mydict_signin_click");
				Intent intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);
			} else {
				Intent intent = new Intent(context, AccountInfoActivity.class);
				context.startActivity(intent);
			}
		}

	}

	/**
	 * Offline, only a network_disabled toast appears and no dialog is built.
	 */
	private void share() {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			Toast.makeText(context, R.string.network_disabled,
					Toast.LENGTH_SHORT).show();
		} else {
			ShareDialog shareDialog = new ShareDialog(context,
					R.string.share_invite_friends);
			shareDialog.setShareListener(new HomeMineShareListener(this));
			shareDialog.show();
		}
	}

	private void openFavorites() {
		// Any saved book opens the favorites screen, even during a sync; otherwise a running sync
		// shows a wait toast before newWordCount is trusted. For example favoriteCount 0,
		// newWordAdding false and newWordCount 3 opens MyNewWordActivity.
		if (favoriteCount > 0) {
			Intent intent = new Intent(context, FavoriteActivity.class);
			context.startActivity(intent);
		} else if (newWordAdding) {
			Toast.makeText(context, R.string.into_my_new_word_adding_toast_text,
					Toast.LENGTH_SHORT).show();
		} else if (newWordCount > 0) {
			Intent intent = new Intent(context, MyNewWordActivity.class);
			context.startActivity(intent);
		} else {
			Toast.makeText(context, R.string.into_my_new_word_null_toast_text,
					Toast.LENGTH_SHORT).show();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}


	/**
	 * One instance is used per insert (37 new words, 38 books). countsLoaded marks that a first
	 * result of this sync has arrived, and newWordAdding is cleared by the result that comes
	 * after it, whether that insert succeeded or not. So the earlier insert to finish never
	 * clears the flag. syncFavorites resets countsLoaded for every sync.
	 */
	private class FavoriteCountListener implements AsyncHandlerBase.ResultCallback {

		@Override
		public void onResult(int msg, Object result) {
			// 37: new words inserted, 38: books inserted
			if (msg == 37) {
				// The result is cast to Boolean: true re-reads the count from the store, while
				// false keeps the old count but still counts as an arrival for the flags.
				if ((Boolean) result) {
					newWordCount = NewWordStore.getCount(context);
				}
				if (countsLoaded) {
					newWordAdding = false;
				}
				countsLoaded = true;
			}
			if (msg == 38) {
				if ((Boolean) result) {
					favoriteCount = BookDao.getBookCount(context);
				}
				if (countsLoaded) {
					newWordAdding = false;
				}
				countsLoaded = true;
			}

		}

	}

	/**
	 * Account type 1 fetches by profile uid; every other type uses the openId from getWxAccount.
	 * Callback id 10005 is the only one UserInfoListener acts on.
	 */
	public void syncFavorites() {
		if (AccountPrefs.getAccountType(context) == 1) {
			SyncService.getInstance(context).fetchFavorites(
					10005,
					AccountManager.getInstance().getProfile(context).uid,
					new UserInfoListener());
		} else {
			SyncService.getInstance(context).fetchFavorites(
					10005,
					AccountManager.getInstance().getWxAccount(context).openId,
					new UserInfoListener());
		}
		newWordAdding = true;
		countsLoaded = false;
	}

	private class UserInfoListener implements UserCallbacks.Callback {

		@Override
		public void onResult(int callbackId, Object result) {
			switch (callbackId) {
			case 10005:
				FavoriteInfo favoriteInfo = (FavoriteInfo) result;
				// A null result ends loading without touching the counts; otherwise words and
				// books go to separate async inserts, 37 and 38, and the flag clears only after
				// both answer.
				if (favoriteInfo != null) {
					AsyncDictDatabase.getInstance(context).addFavorites(
							37,
							context, favoriteInfo.words,
							new FavoriteCountListener());
					AsyncDictDatabase.getInstance(context).addBooks(
							38,
							context, favoriteInfo.books, new FavoriteCountListener());
				} else {
					newWordAdding = false;
				}
				break;
			default:
				break;
			}

		}

	}

	/**
	 * Counts are read from the local stores first, then the account display is filled; a
	 * logged-out user gets the default name and portrait.
	 */
	public void refresh() {
		newWordCount = NewWordStore.getCount(context);
		favoriteCount = BookDao.getBookCount(context);
		int accountType = AccountPrefs.getAccountType(context);
		if (!isLoggedIn(accountType)) {
			userNameText.setText(R.string.home_mine_user_name_default);
			headImage.setImageResource(R.drawable.home_mine_default_head_portrait);
		} else {
			// isLoggedIn is true only for types 1 and 2, so one of these branches always runs
			// here.
			if (accountType == 1) {
				userNameText.setText(AccountManager.getInstance()
						.getProfile(context).nickName);
				String imageURL = AccountManager.getInstance()
						.getProfile(context).portraitUrl;
				VolleyImageManager.getInstance(context).displayImage(imageURL, headImage, R.drawable.home_mine_default_head_portrait);
			} else if (accountType == 2) {
				userNameText.setText(AccountManager.getInstance()
						.getWxAccount(this.context).nickName);
				String imageURL = AccountManager.getInstance()
						.getWxAccount(context).headImgUrl;
				VolleyImageManager.getInstance(context).displayImage(imageURL, headImage, R.drawable.home_mine_default_head_portrait);
			}

		}
	}
	
	/**
	 * Logged in means a non-empty id for the account's type, uid for type 1 and openId for type 2;
	 * type 2 with an empty openId, or any other type, is logged out.
	 */
	private boolean isLoggedIn(int accountType){
		boolean isLogined;
		if (accountType == 1) {
			isLogined = !TextUtils.isEmpty(AccountManager.getInstance()
					.getProfile(context).uid);
		} else if (accountType == 2) {
			isLogined = !TextUtils.isEmpty(AccountManager.getInstance()
					.getWxAccount(context).openId);
		} else {
			isLogined = false;
		}
		return isLogined;
	}

}
