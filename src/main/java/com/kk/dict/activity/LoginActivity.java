/*
 * Runs the sign-in screen: a WeChat or QQ login, then, when no school level is known, a choice of
 * school type and grade that is saved to the account before the screen closes. Every button click
 * goes through onClick, which rereads the stored account type on each click and routes to the
 * login helpers or to the school and grade steps. The QQ path tries a locally stored profile, then
 * the account service with request code 10000, then the QQ user info, each step falling to the
 * next when it finds nothing. Success ends in sendLoginSuccessBroadcast and finish, while the
 * shared profile objects in AccountManager carry the chosen major and grade between steps.
 */
package com.kk.dict.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.cidian.R;
import com.kk.dict.user.AccountInfoService;
import com.kk.dict.user.UserCallbacks;
import com.kk.dict.user.account.AccountManager;
import com.kk.dict.user.account.AccountPrefs;
import com.kk.dict.user.account.UserProfile;
import com.kk.dict.user.account.WxAccount;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.utils.QQLoginHelper;
import com.kk.dict.utils.WechatLogin;
import com.kk.dict.view.WheelView;

import java.util.LinkedList;
import java.util.List;

/**
 * Acts both as the click listener for every button and as the WeChat login callback; QQ results
 * arrive through the inner callback classes instead.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, WechatLogin.LoginCallback{
    private static final String LOG_TAG = "CustomViewAbove";

    /**
     * While true, every Log.v trace in the login callbacks below runs.
     */
    private static final boolean DEBUG = true;

    /**
     * Message codes that the WeChat success callback passes to the handler: one when a grade must
     * still be chosen, one when it is already known.
     */
    static final int MSG_SELECT_GRADE = 1;
    static final int MSG_GRADE_KNOWN = 2;
    public static final String ACCOUNT_INFO_KEY = "accountinfo";

    /**
     * Swapped out for schoolTypeLayout when the QQ path finds no stored major.
     */
    LinearLayout loggingInLayout;
    LinearLayout schoolTypeLayout;
    private LinearLayout loginPromptLine;

    private TextView closeButton;
    private TextView weixinButton;
    private TextView qqButton;
    private TextView smallSchoolButton;
    private TextView middleSchoolButton;
    private TextView highSchoolButton;
    private TextView bigSchoolButton;
    private TextView otherSchoolButton;
    private TextView skipButton;       // 跳过选择类型
    private TextView gradeCancelButton;
    private TextView gradeOkButton;
    private RelativeLayout gradeListLayout;

    /**
     * Refreshed from the stored account type at the start of each click; 1 selects the QQ profile
     * and any other value the WeChat account, both in the branches that write major or grade and
     * in saveAccountInfo.
     */
    private int loginType; //登陆类型  1为QQ登陆  其他为微信
    /**
     * QQ id from the latest QQ login success; AccountInfoCallback and the stored-major lookup key
     * off it, so it must be set before the QQ user info request.
     */
    private String openId;

    /**
     * Resource ids of the grades offered for the chosen school; the wheel adapter reads this list
     * directly, so refilling it changes what the adapter reports.
     */
    private List<Integer> gradeStringIds;
    private GradeWheelAdapter wheelAdapter;
    private Resources resources;
    private WheelView gradeWheel;
    private boolean loginInProgress;

    private QQLoginHelper loginManager;

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        resources = getResources();

        loggingInLayout = (LinearLayout) findViewById(R.id.login_longining);
        closeButton = (TextView)findViewById(R.id.login_close);
        weixinButton = (TextView)findViewById(R.id.login_wein);
        qqButton = (TextView)findViewById(R.id.login_qq);
        schoolTypeLayout = (LinearLayout) findViewById(R.id.login_school_type);
        loginPromptLine = (LinearLayout) findViewById(R.id.login_logining_prompt_line);

        skipButton = (TextView)findViewById(R.id.login_skip);
        smallSchoolButton = (TextView) findViewById(R.id.school_small_button);
        middleSchoolButton = (TextView) findViewById(R.id.school_meddle_button);
        highSchoolButton = (TextView) findViewById(R.id.school_high_button);
        bigSchoolButton = (TextView) findViewById(R.id.school_big_button);
        otherSchoolButton = (TextView) findViewById(R.id.school_other_button);
        gradeCancelButton = (TextView) findViewById(R.id.login_selete_grade_cantel_button);
        gradeOkButton = (TextView) findViewById(R.id.login_selete_grade_ok_button);
        gradeListLayout = (RelativeLayout) findViewById(R.id.login_grade_list_line);
        gradeWheel = (WheelView) findViewById(R.id.whell_view);

        // Starts empty; a school button fills it before the grade list is shown.
        gradeStringIds = new LinkedList<>();
        wheelAdapter = new GradeWheelAdapter();
        // The wheel's text size is set in pixels, converted from the dimension resource.
        gradeWheel.textSize = getResources().getDimensionPixelSize(R.dimen.text_size_16sp);

        skipButton.setOnClickListener(this);
        smallSchoolButton.setOnClickListener(this);
        middleSchoolButton.setOnClickListener(this);
        highSchoolButton.setOnClickListener(this);
        bigSchoolButton.setOnClickListener(this);
        otherSchoolButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        weixinButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        gradeCancelButton.setOnClickListener(this);
        gradeOkButton.setOnClickListener(this);

        // Both helpers take the activity; they exist before any click can start a login that calls
        // back into them.
        loginManager = new QQLoginHelper(this);
        handler = new LoginHandler(this);
    }

    /**   微信登陆 成功的回调
     *
     */
    @Override
    public void onLoginSuccess() {
        // Reads the WeChat account that the login has filled; an empty major means no school type
        // is known yet.
        WxAccount wxAccount=AccountManager.getInstance().getWxAccount(this);
        if(TextUtils.isEmpty(wxAccount.studyMajor)){
            // 显示选择年级的界面
            if (DEBUG) {
                Log.v(LOG_TAG, "LoginActivity.on_Wx_LoginSuccess.onLoginComplete() "
                        + " = 没有从YY服务端获取到信息,没有保存用户年级信息，显示选择年级信息的UI") ;
            }
            // 发哦送handler to show grade layout

            Message message = new Message();
            // Only the message code differs between the two branches; the handler built in
            // onCreate acts on it, so this callback changes no views itself.
            message.what = MSG_SELECT_GRADE;
            handler.sendMessage(message);

        }else{
            // 微信登录成功

            Message message = new Message();
            message.what = MSG_GRADE_KNOWN;
            handler.sendMessage(message);
        }

    }

    @Override
    public void onLoginFailure() {
        // WXEntryActivity hands the code to WechatLogin on a background thread, so a failure can
        // come from there: the toast needs the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
                // Ends the screen, so a failed WeChat login is not retried from here and
                // loginInProgress is never reset on this path.
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        // 登录也用浅色顶栏
        super.setStatusBarDark(false);
        super.onResume();

    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // 获取用户最后一次登录的类型  微信或者QQ登录
        // 1为QQ登陆。  其他为微信登陆
        loginType = AccountPrefs.getAccountType(LoginActivity.this);
        //关闭
        if(v.equals(closeButton)){
            // Closing saves nothing; any major already written to the account object stays only in
            // memory.
            finish();
        }else if(v.equals(weixinButton)){
            // The flag blocks a second login from repeated taps. It is cleared when no network is
            // found or when a QQ login fails or is cancelled, so that login can be tried again.
            if (!loginInProgress) {
                // Set before the network check so that a quick second tap is ignored; when there
                // is no network it is cleared again at once.
                loginInProgress = true;
                if (NetworkUtils.isNetworkAvailable(this)) {
                    //微信登陆
                    WechatLogin.getInstance().setCallback(this);
                    WechatLogin.getInstance().login(this);
                    // The prompt line stays visible while the request runs; only the QQ path later
                    // swaps the layouts.
                    loginPromptLine.setVisibility(View.VISIBLE);

                } else {
                    Toast.makeText(this, R.string.login_network_null, Toast.LENGTH_SHORT).show();
                    loginInProgress = false;
                }

            }

        }else if(v.equals(qqButton)){
            // loginType = 1  表示使用qq 登陆的
            AccountPrefs.setAccountType(LoginActivity.this, 1);
            // The account type above is written even when this tap is ignored because a login is
            // already running, so later clicks treat the account as QQ.
            if (!loginInProgress) {
                loginInProgress = true;
                if (NetworkUtils.isNetworkAvailable(this)) {

                    // A fresh callback object on each attempt; its results drive the local
                    // profile, account service and user info steps below.
                    loginManager.login(new QQLoginCallback(), this);
                    loginPromptLine.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(this, R.string.login_network_null, Toast.LENGTH_SHORT).show();
                    loginInProgress = false;
                }

            }

        }else if(v.equals(skipButton)){
            // 保存用户的信息
            this.saveAccountInfo();
            // login success
            this.sendLoginSuccessBroadcast();
            // Skip saves whatever major and grade the account object already holds, possibly none,
            // before reporting success.
            finish();
        }
        else if(v.equals(smallSchoolButton)){
            if(loginType == 1){
                // The major goes only to the in-memory account; nothing is saved until skip, a
                // school without grades, or the grade OK button.
                AccountManager.getInstance().getProfile(LoginActivity.this).studyMajor = resources.getString(R.string.small_school);
            }else{
                AccountManager.getInstance().getWxAccount(LoginActivity.this).studyMajor = resources.getString(R.string.small_school);
            }
            gradeListLayout.setVisibility(View.VISIBLE);
            gradeStringIds.clear();
            gradeStringIds.add(R.string.grade1);
            gradeStringIds.add(R.string.grade2);
            gradeStringIds.add(R.string.grade3);
            gradeStringIds.add(R.string.grade4);
            gradeStringIds.add(R.string.grade5);
            gradeStringIds.add(R.string.grade6);
            gradeWheel.setAdapter(wheelAdapter);
            // Resetting the selection to 0 keeps the OK button's lookup by current index inside
            // the new list, which here holds six grades.
            gradeWheel.setCurrentItem(0);
        }else if(v.equals(middleSchoolButton)){
            if(loginType == 1){
                AccountManager.getInstance().getProfile(LoginActivity.this).studyMajor = resources.getString(R.string.meddle_school);
            }else{
                AccountManager.getInstance().getWxAccount(LoginActivity.this).studyMajor = resources.getString(R.string.meddle_school);
            }
            // Three grades here; high school below fills the same three.
            gradeListLayout.setVisibility(View.VISIBLE);
            gradeStringIds.clear();
            gradeStringIds.add(R.string.grade1);
            gradeStringIds.add(R.string.grade2);
            gradeStringIds.add(R.string.grade3);
            gradeWheel.setAdapter(wheelAdapter);
            gradeWheel.setCurrentItem(0);
        }else if(v.equals(highSchoolButton)){
            if(loginType == 1){
                AccountManager.getInstance().getProfile(LoginActivity.this).studyMajor = resources.getString(R.string.high_school);
            }else{
                AccountManager.getInstance().getWxAccount(LoginActivity.this).studyMajor = resources.getString(R.string.high_school);
            }
            gradeListLayout.setVisibility(View.VISIBLE);
            gradeStringIds.clear();
            gradeStringIds.add(R.string.grade1);
            gradeStringIds.add(R.string.grade2);
            gradeStringIds.add(R.string.grade3);
            gradeWheel.setAdapter(wheelAdapter);
            gradeWheel.setCurrentItem(0);
        }else if(v.equals(bigSchoolButton)){
            // This school type has no grade list: the major is saved and success is reported at
            // once, leaving the grade as the account already held it.
            if(loginType == 1){
                AccountManager.getInstance().getProfile(LoginActivity.this).studyMajor = resources.getString(R.string.big_school);
            }else{
                AccountManager.getInstance().getWxAccount(LoginActivity.this).studyMajor = resources.getString(R.string.big_school);
            }
            // 保存用户的信息
            this.saveAccountInfo();
            // login success
            this.sendLoginSuccessBroadcast();
            finish();
        }else if(v.equals(otherSchoolButton)){
            // As with the previous type, this goes straight to save and finish without showing the
            // grade wheel.
            if(loginType == 1){
                AccountManager.getInstance().getProfile(LoginActivity.this).studyMajor = resources.getString(R.string.other_school);
            }else{
                AccountManager.getInstance().getWxAccount(LoginActivity.this).studyMajor = resources.getString(R.string.other_school);
            }
            // 保存用户的信息  发现是其他类型的   年级默认为空
            this.saveAccountInfo();
            // login success
            this.sendLoginSuccessBroadcast();
            finish();
        }else if(v.equals(gradeCancelButton)){
            // 点击取消按钮  隐藏年级列表
            gradeListLayout.setVisibility(View.GONE);
        }else if(v.equals(gradeOkButton)){
            // 点击提交  按钮保存信息并退出
            gradeListLayout.setVisibility(View.GONE);
            // 设置具体年级
            if(loginType == 1) {
                // Maps the wheel position back to a grade string: with middle school chosen and
                // the wheel on index 2, the list holds grade1 to grade3, so the grade3 string
                // becomes the minor.
                AccountManager.getInstance().getProfile(LoginActivity.this).studyMinor = resources.getString(gradeStringIds.get(gradeWheel.getCurrentItem()));
            }else{
                AccountManager.getInstance().getWxAccount(LoginActivity.this).studyMinor = resources.getString(gradeStringIds.get(gradeWheel.getCurrentItem()));
            }
            // 保存用户的信息
            this.saveAccountInfo();

            // login success
            this.sendLoginSuccessBroadcast();
            finish();
        }

    }

    /**
     * 保存用户的年级信息
     */
    private void saveAccountInfo(){
        // 1为QQ登陆  保存qq登陆的用户信息
        if(loginType == 1){
            // For QQ the profile is stored locally before its avatar upload; both calls read the
            // same shared profile.
            AccountPrefs.saveProfile(LoginActivity.this, AccountManager.getInstance().getProfile(LoginActivity.this));
            AccountPrefs.uploadAvatar(LoginActivity.this, AccountManager.getInstance().getProfile(LoginActivity.this));
        }
        // 保存微信登录的用户信息
        else{
            // For WeChat the avatar upload is started first, then the account is handed to
            // WechatLogin.saveInBackground.
            AccountPrefs.uploadAvatar(LoginActivity.this, AccountManager.getInstance().getWxAccount(LoginActivity.this));
            WechatLogin.getInstance().saveInBackground(AccountManager.getInstance().getWxAccount(LoginActivity.this), LoginActivity.this);
        }
    }

    /**
     * qq登录回调
     */
    private class QQLoginCallback implements QQLoginHelper.LoginCallback{

        @Override
        public void onLoginSuccess(String uid) {
            // Kept in the field because the later user info callback gets only a profile and has
            // no other access to the QQ id.
            LoginActivity.this.openId = uid;
            // A loaded profile with an empty uid means nothing was stored for this id.
            UserProfile profile = AccountPrefs.loadProfile(LoginActivity.this, openId);

            if(TextUtils.isEmpty(profile.uid)) { //如果本地没有存储
                // The request code 10000 sent below is the one AccountInfoRequestListener checks;
                // results carrying any other code are ignored there.
                if (DEBUG) {
                    Log.v(LOG_TAG, "LoginActivity.QQUtilLoginCallBackListener.onLoginComplete() "
                            + " = 没有获取到账户信息，本地也没有,到yy服务端获取") ;
                }
                // 先去yy的服务端获取
                AccountInfoService.getInstance(LoginActivity.this).
                        fetchAccountInfo(10000, uid, new AccountInfoRequestListener());
            }else{
                // With a local profile, the login-success broadcast is sent and the screen
                // finishes.
                AccountManager.getInstance().setProfile(profile); //设置用户信息
                LoginActivity.this.sendLoginSuccessBroadcast();
                LoginActivity.this.finish();
                if (DEBUG) {
                    Log.v(LOG_TAG, "LoginActivity.QQUtilLoginCallBackListener.onLoginComplete() "
                            + " = 已经从本地获取到信息") ;
                }
            }

        }

        @Override
        public void onFailed() {
            if (DEBUG) {
                Log.v(LOG_TAG, "LoginActivity.QQUtilLoginCallBackListener.onLoginError() "
                        + " = qq登录失败") ;
            }
            // Cleared so that the QQ button works again; the screen stays open for a retry.
            loginInProgress = false;
            // 登录错误的话，听过吐司提示用户登录错误
            Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();


        }

        @Override
        public void onCancelled() {
            if (DEBUG) {
                Log.v(LOG_TAG, "LoginActivity.QQUtilLoginCallBackListener.onLoginError() "
                        + " = qq登录取消") ;
            }
            loginInProgress = false;
            // 登录错误的话，听过吐司提示用户登录错误
            Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * 直接调取本地存储的信息失败后  就需要 显示相关的界面
     */
    private class AccountInfoCallback implements QQLoginHelper.UserInfoCallback {

        @Override
        public void onUserInfo(UserProfile profile) {
            if (DEBUG) {
                Log.v(LOG_TAG, "LoginActivity.QQUtilOnGetAccountInfoCallBackListener.onGetAccountInfoComplete() "
                        + " =qq端获取用户信息成功 ") ;
            }
            // The uid comes from the login's openId, not from the returned profile; the other
            // fields are copied one by one into the shared profile, so major and grade keep their
            // current values.
            AccountManager.getInstance().getProfile(LoginActivity.this).uid = openId;
            AccountManager.getInstance().getProfile(LoginActivity.this).nickName = profile.nickName;
            AccountManager.getInstance().getProfile(LoginActivity.this).portraitUrl = profile.portraitUrl;
            AccountManager.getInstance().getProfile(LoginActivity.this).areaCity = profile.areaCity;
            AccountManager.getInstance().getProfile(LoginActivity.this).sex = profile.sex;
            AccountManager.getInstance().getProfile(LoginActivity.this).areaProvince = profile.areaProvince;
            AccountManager.getInstance().getProfile(LoginActivity.this).age = profile.age;
            AccountManager.getInstance().getProfile(LoginActivity.this).vipInfo = profile.vipInfo;
            AccountManager.getInstance().getProfile(LoginActivity.this).vipLevel = profile.vipLevel;



            // 判断用户有没有保存到本地  如果有 设置到 AccountManager中
            boolean hasInfo = AccountPrefs.hasStudyMajor(LoginActivity.this,openId);
            // Without a stored major the user must pick one: the logging-in view is replaced by
            // the school type buttons, which onClick handles.
            if (!hasInfo) {
                if (DEBUG) {
                    Log.v(LOG_TAG, "LoginActivity.QQUtilLoginCallBackListener.onLoginComplete() "
                            + " = 没有从YY服务端获取到信息,没有保存用户年级信息，显示选择年级信息的UI") ;
                }
                loggingInLayout.setVisibility(View.GONE);
                schoolTypeLayout.setVisibility(View.VISIBLE);
            }else{

                // 获取用户的年级 学校信息 设置到 accountmanager中去
                String[] majorString = AccountPrefs.getStudyMajors(LoginActivity.this,openId);

                // The stored pair holds the major at index 0 and the grade at index 1.
                AccountManager.getInstance().getProfile(LoginActivity.this).studyMajor = majorString[0];
                AccountManager.getInstance().getProfile(LoginActivity.this).studyMinor = majorString[1];

                if (DEBUG) {
                    Log.v(LOG_TAG, "LoginActivity.QQUtilLoginCallBackListener.onLoginComplete() "
                            + " = 没有从YY服务端获取到信息,已有年级信息") ;
                }
                // 上传
                AccountPrefs.uploadAvatar(LoginActivity.this, AccountManager.getInstance().getProfile(LoginActivity.this));

                // 保存
                AccountPrefs.saveProfile(LoginActivity.this, AccountManager.getInstance().getProfile(LoginActivity.this));

                // login success
                LoginActivity.this.sendLoginSuccessBroadcast();
                finish();
            }


        }

        @Override
        public void onFailed() {
            if (DEBUG) {
                Log.v(LOG_TAG, "LoginActivity.QQUtilOnGetAccountInfoCallBackListener.onGetAccountInfoComplete() "
                        + " =qq端获取用户信息 错误logout() ") ;
            }
            // Logs out of QQ before the flag is cleared, so the next attempt starts from a
            // logged-out state.
            loginManager.logout();
            loginInProgress = false;
            // 登录错误的话，听过吐司提示用户登录错误
            Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onCancelled() {
            if (DEBUG) {
                Log.v(LOG_TAG, "LoginActivity.QQUtilOnGetAccountInfoCallBackListener.onGetAccountInfoComplete() "
                        + " =qq端获取用户信息  取消logout() ") ;
            }
            loginManager.logout();
            loginInProgress = false;
            // 登录错误的话，听过吐司提示用户登录错误
            Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 访问yy服务端获取用户的信息 只针对qq登录的用户
     */
    public class AccountInfoRequestListener implements UserCallbacks.Callback {

        @Override
        public void onResult(int requestCode, Object obj) {
            // Only the request code sent from QQLoginCallback is handled.
            if (requestCode == 10000) {
                // The result is cast before the null check; a null result means the account
                // service holds nothing for this id.
                UserProfile profile = (UserProfile) obj;
                if (profile == null) {
                    // yy服务端没有数据 客户登录在本地还没有存储数据  需要显示相关的界面
                    if (DEBUG) {
                        Log.v(LOG_TAG, "LoginActivity.OnGetAccountInfoHttpRequestFinished.onHttpRequestBack() "
                                + " = 没有从YY服务端获取到信息,") ;
                    }
                    // Falls back to the QQ user info, which leads to the school choice when no
                    // major is stored locally.
                    loginManager.fetchUserInfo(new AccountInfoCallback());
                } else {
                    if (DEBUG) {
                        Log.v(LOG_TAG, "LoginActivity.QQUtilLoginCallBackListener.onLoginComplete() "
                                + " = 已经从YY服务端获取到信息") ;
                    }
                    // 保存用户的信息
                    AccountPrefs.saveProfile(LoginActivity.this, profile);
                    // 用户访问dict的服务端获取到了用户信息 设置accountmanager
                    AccountManager.getInstance().getProfile(LoginActivity.this).uid = profile.uid;
                    AccountManager.getInstance().getProfile(LoginActivity.this).uid = profile.uid;
                    AccountManager.getInstance().getProfile(LoginActivity.this).areaCity = profile.areaCity;
                    AccountManager.getInstance().getProfile(LoginActivity.this).age = profile.age;
                    AccountManager.getInstance().getProfile(LoginActivity.this).areaProvince = profile.areaProvince;
                    AccountManager.getInstance().getProfile(LoginActivity.this).vipInfo = profile.vipInfo;
                    AccountManager.getInstance().getProfile(LoginActivity.this).sex = profile.sex;
                    AccountManager.getInstance().getProfile(LoginActivity.this).portraitUrl = profile.portraitUrl;
                    // Unlike the QQ user info path, major and grade come from the service here, so
                    // no school choice is shown.
                    AccountManager.getInstance().getProfile(LoginActivity.this).studyMajor = profile.studyMajor;
                    AccountManager.getInstance().getProfile(LoginActivity.this).studyMinor = profile.studyMinor;
                    AccountManager.getInstance().getProfile(LoginActivity.this).vipLevel = profile.vipLevel;
                    AccountManager.getInstance().getProfile(LoginActivity.this).nickName = profile.nickName;

                    // login success
                    LoginActivity.this.sendLoginSuccessBroadcast();
                    LoginActivity.this.finish();
                }
            }
        }

    }

    /**
     * 发送登录成功的广播
     */
    final void sendLoginSuccessBroadcast() {
        // Sent through LocalBroadcastManager, so only receivers registered with it inside this
        // app's process get the action; the result extra is always true.
        Intent intent = new Intent("com.kk.dict.cidian.action.broadcast_login_success");
        intent.putExtra("param_login_result", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * 具体年级的设置  小学的话 1-6  初中为 1-3  高中为1-3
     */
    public class GradeWheelAdapter implements WheelView.WheelAdapter {

        @Override
        public String getItem(int position) {
            // Positions outside the list give null: with three grades, position 3 or -1 returns
            // null.
            if (position >= 0 && position < getItemCount()) {
                return resources.getString(gradeStringIds.get(position));
            }
            return null;
        }

        @Override
        public int getItemCount() {
            return gradeStringIds.size();
        }

        @Override
        public int getMaxItemLength() {
            // Longest grade label in characters; 0 when no school has filled the list yet.
            int maxLen = 0;
            for(int stringId : gradeStringIds) {
                int len = resources.getString(stringId).length();
                if (len > maxLen) {
                    maxLen = len;
                }
            }
            return maxLen;
        }

    }
}
