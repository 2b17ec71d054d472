/*
 * Edits the nickname of the signed-in account. onCreate fills the field from the profile when the
 * account type is 1, and from the Wx account otherwise. onClick writes the trimmed text back to
 * the same kind of object before finishing.
 */
package com.kk.dict.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.kk.dict.cidian.R;
import com.kk.dict.user.account.AccountManager;
import com.kk.dict.user.account.AccountPrefs;

/**
 * 改昵称：写回 AccountManager 中当前账户（QQ 或微信）的昵称；保存与上传在 AccountInfoActivity 返回时进行。
 */
public class EditNicknameActivity extends BaseActivity implements View.OnClickListener {
	private EditText nicknameEdit;
	private View saveButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_nickname);
		nicknameEdit = (EditText) findViewById(R.id.edit_nickname_text);
		saveButton = findViewById(R.id.edit_nickname_save);
		saveButton.setOnClickListener(this);
		findViewById(R.id.edit_nickname_back).setOnClickListener(this);
		if (AccountPrefs.getAccountType(this) == 1) {
			nicknameEdit.setText(AccountManager.getInstance().getProfile(this).nickName);
		} else {
			nicknameEdit.setText(AccountManager.getInstance().getWxAccount(this).nickName);
		}
	}

	@Override
	public void onClick(View v) {
		// 空昵称不保存
		String nickname = nicknameEdit.getText().toString().trim();
		// Back and save both finish. Only a save with text left after trimming changes the
		// nickname, and it is just assigned to the returned object, with no save call here.
		if (v == saveButton && !TextUtils.isEmpty(nickname)) {
			if (AccountPrefs.getAccountType(this) == 1) {
				AccountManager.getInstance().getProfile(this).nickName = nickname;
			} else {
				AccountManager.getInstance().getWxAccount(this).nickName = nickname;
			}
		}
		finish();
	}
}
