// Stand-in for the Sinovoice hcicloud SDK's handwriting result: the candidates, best first.
package com.sinovoice.hcicloudsdk.common.hwr;

import java.util.ArrayList;

public class HwrRecogResult {
	private final ArrayList<HwrRecogResultItem> items = new ArrayList<HwrRecogResultItem>();

	public ArrayList<HwrRecogResultItem> getResultItemList() {
		return items;
	}
}
