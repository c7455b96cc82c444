// Stand-in for the ffmpeg4android library's LoadJNI, which no registry serves: it hands the command
// to the machine's ffmpeg (Debian's package) as a child process and waits for it to end.
package com.netcompss.loader;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class LoadJNI {

	/**
	 * Runs args (args[0] is "ffmpeg") in workFolder, with its output in workFolder/vk.log. Stdin is
	 * closed, so ffmpeg never waits on a question.
	 */
	public void run(String[] args, String workFolder, Context ctx) throws IOException, InterruptedException {
		Process process = new ProcessBuilder(args).directory(new File(workFolder)).redirectErrorStream(true)
				.redirectOutput(new File(workFolder, "vk.log")).start();
		process.getOutputStream().close();
		process.waitFor();
	}
}
