// Stand-in plumbing for the Sinovoice hcicloud SDK: runs a local recogniser command and returns its output.
package com.sinovoice.hcicloudsdk.api;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class LocalEngine {
	/** Feeds input to the command and returns its standard output, or null when it cannot run or fails. */
	public static String run(byte[] input, String... command) {
		try {
			ProcessBuilder pb = new ProcessBuilder(command);
			pb.redirectError(new File("/dev/null"));
			Process p = pb.start();
			OutputStream out = p.getOutputStream();
			if (input != null) {
				out.write(input);
			}
			out.close();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			InputStream in = p.getInputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0; ) {
				buf.write(b, 0, n);
			}
			return p.waitFor() == 0 ? buf.toString("UTF-8") : null;
		} catch (Exception e) {
			return null;
		}
	}
}
