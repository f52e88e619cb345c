/*
 * Detects the operating system from the os.name property, read once when the class loads, and
 * starts external commands without waiting for them or reading their output.
 */
package com.briletro.sdk.tool.util;

import java.io.IOException;

/**
 * 操作系统判断及命令执行
 */
public class SystemUtil {

	private static final String OS_NAME = System.getProperty("os.name").toLowerCase();

	public static boolean isWindow() {
		return OS_NAME.startsWith("windows");
	}

	public static boolean isMac() {
		return OS_NAME.startsWith("mac");
	}

	/**
	 * 执行命令，命令无法启动时抛出异常
	 */
	public static void runCMD(String cmd) throws IOException {
		Runtime.getRuntime().exec(cmd);
	}

	public static void runCMD(String[] cmd) throws IOException {
		Runtime.getRuntime().exec(cmd);
	}

	/**
	 * 用默认浏览器打开url，与打开文件夹的方式相同
	 */
	public static void openBrowserForUrl(String url) {
		try {
			if (isMac()) {
				runCMD(new String[] { "open", url });
			} else {
				// Every system other than macOS, Linux included, gets the Windows start command; a
				// launch failure is only printed.
				runCMD("cmd /c start " + url);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
