// Stand-in for the Sinovoice hcicloud OCR SDK: hands the image to Debian's tesseract (tesseract-ocr, tesseract-ocr-chi-sim).
package com.sinovoice.hcicloudsdk.api.ocr;

import com.sinovoice.hcicloudsdk.api.LocalEngine;
import com.sinovoice.hcicloudsdk.common.HciErrorCode;
import com.sinovoice.hcicloudsdk.common.ocr.OcrRecogResult;

import java.io.File;
import java.io.FileOutputStream;

public class HciCloudOcr {
	public static int hciOcrInit(String initParam) {
		return HciErrorCode.HCI_ERR_NONE;
	}

	/** image is an encoded picture (PNG, JPEG); the text tesseract reads goes into the result. */
	public static int hciOcrRecog(byte[] image, String config, OcrRecogResult result) {
		// config is never read here, unlike in the Sinovoice SDK, which takes its recognition
		// settings from it.
		File file = null;
		try {
			file = File.createTempFile("ocr", ".img");
			FileOutputStream out = new FileOutputStream(file);
			out.write(image);
			out.close();
			// --psm 6: one block of text, as in a cropped photo.
			String text = LocalEngine.run(null, "tesseract", file.getPath(), "stdout", "-l", "chi_sim", "--psm", "6");
			if (text == null) {
				return HciErrorCode.HCI_ERR_ENGINE_FAILED;
			}
			result.setResultText(text.trim());
			return HciErrorCode.HCI_ERR_NONE;
		} catch (Exception e) {
			return HciErrorCode.HCI_ERR_ENGINE_FAILED;
		} finally {
			if (file != null) {
				file.delete();
			}
		}
	}

	public static int hciOcrRelease() {
		return HciErrorCode.HCI_ERR_NONE;
	}
}
