package com.kk.dict.utils;

/**
 * 应用共用的常量。
 */
public class AppConstants {
	/**
	 * 内嵌网页（游戏页、QQ 群页）可以请求的域名；"x" 匹配 x 及其子域名，".x" 只匹配子域名。
	 */
	public static final String[] TRUSTED_DOMAINS = { "duowan.com", "dictapp.example" };
}
