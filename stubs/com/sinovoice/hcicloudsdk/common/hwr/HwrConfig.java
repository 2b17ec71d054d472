// Stand-in for the Sinovoice hcicloud SDK's handwriting recognition parameters.
package com.sinovoice.hcicloudsdk.common.hwr;

import com.sinovoice.hcicloudsdk.common.Config;

public class HwrConfig extends Config {
}
