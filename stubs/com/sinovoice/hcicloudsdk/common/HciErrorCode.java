// Stand-in for the Sinovoice hcicloud SDK's result codes.
package com.sinovoice.hcicloudsdk.common;

public class HciErrorCode {
	public static final int HCI_ERR_NONE = 0;
	/** The local engine that does the work is missing or failed. */
	public static final int HCI_ERR_ENGINE_FAILED = -1;
}
