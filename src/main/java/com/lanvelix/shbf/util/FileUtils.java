/*
 * Checks for and writes files in folders under the external storage root, which is captured once
 * when the object is built.
 */
package com.lanvelix.shbf.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SD卡上的文件：folder 是外部存储目录下的文件夹
 */
public class FileUtils {
	private File sdRoot = Environment.getExternalStorageDirectory();

	public boolean isFileExist(String fileName, String folder) {
		return new File(new File(sdRoot, folder), fileName).exists();
	}

	/**
	 * 把流写入文件，成功返回该文件，失败返回 null（写了一半的文件删掉）
	 */
	public File write2SDFromInput(String folder, String fileName, InputStream input) {
		File dir = new File(sdRoot, folder);
		// If the folder cannot be made, the FileOutputStream below throws and the method returns
		// null.
		dir.mkdirs();
		File file = new File(dir, fileName);
		OutputStream output = null;
		try {
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4 * 1024];
			int len;
			// Copies in 4 KB chunks until the end of the stream, and leaves the input open for the
			// caller to close.
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.close();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (output != null) output.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			file.delete();
			return null;
		}
	}
}
