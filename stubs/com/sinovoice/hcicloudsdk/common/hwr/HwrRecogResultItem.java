// Stand-in for the Sinovoice hcicloud SDK's handwriting candidate.
package com.sinovoice.hcicloudsdk.common.hwr;

public class HwrRecogResultItem {
	private final String result;

	public HwrRecogResultItem(String result) {
		this.result = result;
	}

	public String getResult() {
		return result;
	}
}
