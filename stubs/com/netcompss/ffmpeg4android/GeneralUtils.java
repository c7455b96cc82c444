// Stand-in for the ffmpeg4android library's GeneralUtils, which no registry serves.
package com.netcompss.ffmpeg4android;

public class GeneralUtils {

	/** Splits a command line into its words, as LoadJNI.run takes them. */
	public static String[] utilConvertToComplex(String commandStr) {
		return commandStr.trim().split("\\s+");
	}
}
