// Stand-in for the Sinovoice hcicloud SDK's handwriting init parameters.
package com.sinovoice.hcicloudsdk.common.hwr;

import com.sinovoice.hcicloudsdk.common.Config;

public class HwrInitParam extends Config {
}
