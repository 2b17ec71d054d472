/*
 * Holds a WxAccount together with its key names, which serve both as SharedPreferences keys in
 * AccountPrefs and as JSON keys in AccountRemote. A new object starts as TYPE_WECHAT, while
 * reset() sets TYPE_DEFAULT. The sex codes equal those of UserProfile, and both classes read the
 * same string resources.
 */
package com.kk.dict.user.account;

import android.content.Context;
import android.text.TextUtils;

import com.kk.dict.cidian.R;

public class WxAccount {
    public static final String KEY_TYPE = "type";
    public static final String KEY_OPENID = "openid";
    public static final String KEY_NICKNAME = "nickname";
    public static final String KEY_SEX = "sex";
    public static final String KEY_PROVINCE = "province";
    public static final String KEY_CITY = "city";
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_HEADIMG_URL = "headimgurl";
    public static final String KEY_STUDY_MAJOR = "study_major";
    public static final String KEY_STUDY_MINOR = "study_minor";
    public static final int TYPE_DEFAULT = 1;
    public static final int TYPE_WECHAT = 2;

    public static final int SEX_UNKNOWN = 0;
    public static final int SEX_MALE = 1;
    public static final int SEX_FEMALE = 2;

    /**
     * Names the account's preference file and serves as its server id; null means no account.
     */
    public String openId = null;
    public int type = TYPE_WECHAT;
    public String nickName = "";
    public int sex = SEX_UNKNOWN;
    public String province = "";
    public String city = "";
    public String headImgUrl = "";
    public String country = "";
    public String studyMajor = "";
    public String studyMinor = "";
    /**
     * 只在编辑资料时随资料复制，不存储、不上传
     */
    public String unionId = "";

    public void reset() {
        openId = null;
        type = TYPE_DEFAULT;
        nickName = "";
        sex = SEX_UNKNOWN;
        province = "";
        city = "";
        headImgUrl = "";
        country = "";
        studyMajor = "";
        studyMinor = "";
    }
    public String getSexText(Context context) {
        if (sex == SEX_MALE) {
            return context.getResources().getString(R.string.sex_male);
        } else if (sex == SEX_FEMALE) {
            return context.getResources().getString(R.string.sex_female);
        } else {
            return context.getResources().getString(R.string.sex_unknown);
        }
    }
    /**
     * Text matching neither localized string, null included, becomes SEX_UNKNOWN.
     */
    public void setSexFromText(Context context, String text) {
        if (context.getResources().getString(R.string.sex_male).equals(text)) {
            sex = SEX_MALE;
        } else if (context.getResources().getString(R.string.sex_female).equals(text)) {
            sex = SEX_FEMALE;
        } else {
            sex = SEX_UNKNOWN;
        }
    }
    /**
     * A major equal to the big_school or other_school string is shown alone, without the minor.
     * Otherwise major and minor are joined, so "A" and "B" give "AB".
     */
    public String getSchoolText(Context context) {
        if (!TextUtils.isEmpty(studyMajor) && (studyMajor.equals(context.getResources().getString(R.string.big_school))
                || studyMajor.equals(context.getResources().getString(R.string.other_school)))) {
            return studyMajor;
        }
        return studyMajor + studyMinor;
    }

    /**
     * Province then city, with no separator; country is not shown.
     */
    public String getAreaText() {
        return province + city;
    }
}
