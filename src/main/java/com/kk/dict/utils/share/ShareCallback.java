/*
 * Callback with one method for each share outcome: error, completion or cancellation.
 */
package com.kk.dict.utils.share;

/**
 * 分享结果（QQ、QQ空间）。微信和微博的结果以广播 com.kk.dict.cidian.action.broadcast_share_result 报告。
 */
public interface ShareCallback {
	void onError();

	void onComplete();

	void onCancel();
}
