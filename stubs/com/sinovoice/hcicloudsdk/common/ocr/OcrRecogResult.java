// Stand-in for the Sinovoice hcicloud SDK's OCR result: the recognised text.
package com.sinovoice.hcicloudsdk.common.ocr;

public class OcrRecogResult {
	private String text;

	public String getResultText() {
		return text;
	}

	public void setResultText(String text) {
		this.text = text;
	}
}
