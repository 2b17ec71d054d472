// Stand-in for the Sinovoice hcicloud SDK's OCR parameters.
package com.sinovoice.hcicloudsdk.common.ocr;

import com.sinovoice.hcicloudsdk.common.Config;

public class OcrConfig extends Config {
}
