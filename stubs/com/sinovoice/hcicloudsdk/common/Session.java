// Stand-in for the Sinovoice hcicloud SDK's session handle.
package com.sinovoice.hcicloudsdk.common;

public class Session {
}
