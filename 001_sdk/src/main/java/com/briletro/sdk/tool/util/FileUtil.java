/*
 * Writes each named key text as a UTF-8 .txt file in the key folder, creating the folder first,
 * and returns the folder's path.
 */
package com.briletro.sdk.tool.util;

import com.briletro.sdk.tool.view.MainRSAWindow;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileUtil {

	/**
	 * 将每个内容以UTF-8写入 KEY_SAVE_PATH + 文件名 + ".txt"
	 * 
	 * @return 密钥文件夹
	 */
	public static String writeKeyFile(String[] names, String[] contents) throws IOException {
		File folder = new File(MainRSAWindow.KEY_SAVE_PATH);
		Files.createDirectories(folder.toPath());
		for (int i = 0; i < names.length; i++) {
			// The path is built by plain string concatenation, so KEY_SAVE_PATH must end with a
			// separator for the files to land inside the folder; names and contents are paired by
			// index.
			Files.write(Paths.get(MainRSAWindow.KEY_SAVE_PATH + names[i] + ".txt"),
					contents[i].getBytes(StandardCharsets.UTF_8));
		}
		return folder.getPath();
	}
}
