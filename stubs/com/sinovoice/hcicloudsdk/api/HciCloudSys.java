// Stand-in for the Sinovoice hcicloud SDK's system init: no cloud; recognition runs on local engines.
package com.sinovoice.hcicloudsdk.api;

import android.content.Context;

import com.sinovoice.hcicloudsdk.common.HciErrorCode;

public class HciCloudSys {
	/**
	 * Always succeeds and ignores both arguments, while the Sinovoice SDK's init reads its
	 * settings from initParam and can fail.
	 */
	public static int hciInit(String initParam, Context context) {
		return HciErrorCode.HCI_ERR_NONE;
	}

	public static int hciRelease() {
		return HciErrorCode.HCI_ERR_NONE;
	}
}
