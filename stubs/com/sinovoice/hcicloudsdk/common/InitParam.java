// Stand-in for the Sinovoice hcicloud SDK's system init parameters.
package com.sinovoice.hcicloudsdk.common;

public class InitParam extends Config {
}
