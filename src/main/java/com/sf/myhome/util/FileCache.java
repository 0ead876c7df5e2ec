/*
 * File helpers in two areas. Instance methods create, delete and write files under an app
 * directory on external storage named by app_name. Static methods manage a cache directory inside
 * the app's cache dir, where objects are saved and loaded with Java serialization. The static
 * paths are set when the class loads, so DemoApp's context must already exist. initDirs should run
 * before saveObject or ensureCacheDir so the cache directory exists.
 */
package com.sf.myhome.util;

import android.os.Environment;

import com.sf.myhome.R;
import com.sf.myhome.sys.DemoApp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class FileCache {
	public static String rootPath = Environment.getExternalStorageDirectory()
			+ "/lezhu/";

	/**
	 * This is computed when the class loads, and initDirs assigns the same value again.
	 */
	public static String cachePath = DemoApp.getContext().getCacheDir()
			+ "/cache/";

	// SDCard目录
	private String appDirectory = Environment.getExternalStorageDirectory()
			+ "/"
			+ DemoApp.getContext().getResources().getString(R.string.app_name);

	// 文件缓冲区大小
	private int bufferSize = 4096;

	// 获得APP目录
	public String getAppDirectory() {
		return appDirectory;
	}

	// 创建文件
	public File createFile(String fileName) throws IOException {
		// appDirectory has no trailing slash, so fileName should start with "/", as in "/a.txt"
		// giving ".../app_name/a.txt".
		File file = new File(appDirectory + fileName);
		// createNewFile makes no parent directories, and an existing file is returned unchanged.
		file.createNewFile();
		return file;
	}

	// 创建目录
	public File createDir(String dirName) {
		File dir = new File(appDirectory + dirName);
		// mkdir creates only the last level, and a failure is not reported.
		dir.mkdir();
		return dir;
	}

	// 删除文件
	public boolean deleteFile(String fileName) {
		File file = new File(appDirectory + fileName);
		if (file.exists()) {
			file.delete();
		}
		// The result is false whether or not the file existed or was deleted.
		return false;
	}

	// 将一个InputStream里面的数据写入到SD卡中
	public File writeStreamToFile(String path, String fileName,
			InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			// path is joined directly with fileName, so it should look like "/img/" for
			// "/img/a.png".
			createDir(path);// 创建路径

			file = createFile(path + fileName);// 创建文件

			output = new FileOutputStream(file);// 添加数据到创建的文件
			byte buffer[] = new byte[bufferSize];

			while (true) {
				int temp = input.read(buffer);
				// read returns -1 at end of stream, and a 0 result also ends the copy.
				if (temp <= 0)
					break;
				output.write(buffer, 0, temp);
			}

			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	// 创建缓存目录
	public static void initDirs() {
		File rootF = new File(rootPath);
		cachePath = DemoApp.getContext().getCacheDir() + "/cache" + "/";

		// 检测根目录是否存在，不存在则创建
		if (!rootF.exists()) {
			// Only the last directory level is created, so rootPath's parent must already exist.
			rootF.mkdir();
		}
		// 检测缓存目录是否存在，不存在则创建
		File f = new File(cachePath);
		if (!f.exists()) {
			f.mkdir();
		}
	}

	// 创建缓存子目录
	public static void ensureCacheDir(String dir) {
		// dir is relative to the cache, so "img" becomes ".../cache/img".
		File f = new File(cachePath + dir);
		if (!f.exists()) {
			f.mkdir();
		}
	}

	// 清空缓存
	public static void clearCache() {
		try {
			// A cache directory that held files keeps itself and loses its contents. One that was
			// already empty is deleted, so initDirs must run again before saving.
			deleteRecursively(cachePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 递归地删除文件
	public static void deleteRecursively(String filepath) throws IOException {
		try {
			File f = new File(filepath);
			// Missing paths and plain files both go straight to delete.
			if (f.exists() && f.isDirectory()) {
				// 检测目录下是否有文件，有文件时递归文件，无文件时删除目录
				if (f.listFiles().length == 0) {
					f.delete();
				} else {
					File delFile[] = f.listFiles();
					int i = f.listFiles().length;
					// Subdirectories are emptied recursively before being deleted, since delete
					// fails on a non-empty directory.
					for (int j = 0; j < i; j++) {
						if (delFile[j].isDirectory()) {
							deleteRecursively(delFile[j].getAbsolutePath());
						}
						delFile[j].delete();
					}
				}
			} else {
				f.delete();
			}
		} catch (Exception ex) {
		}
	}

	// 从文件中读取对象
	public static Object loadObject(String fileName) {
		Object result = null;
		try {
			String path = cachePath + fileName;
			File file = new File(path);
			// A missing file, or any read or class error, gives null, so callers cannot tell a
			// missing file from an unreadable one.
			if (file.exists()) {
				FileInputStream fi = new FileInputStream(path);
				BufferedInputStream bi = new BufferedInputStream(fi, 10000);

				// The file must hold an object written by saveObject's ObjectOutputStream.
				ObjectInputStream oi = new ObjectInputStream(bi);
				result = oi.readObject();
				oi.close();
				bi.close();
				fi.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 清空缓存
	public static void clearCacheContents() {
		try {
			deleteRecursively(cachePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 将对象写入文件中
	public static void saveObject(String fileName, Object object) {
		// A null or empty name is ignored silently.
		if (null == fileName || fileName.length() <= 0) {
			return;
		}
		try {
			String path = cachePath + fileName;
			// 输出文件流
			FileOutputStream fo = new FileOutputStream(path);
			ObjectOutputStream oo = new ObjectOutputStream(
					new BufferedOutputStream(fo));

			// A non-Serializable object raises NotSerializableException, an IOException, which is
			// caught below.
			oo.writeObject(object);
			// Closing the outer stream flushes the buffer and closes the file stream too.
			oo.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 缓存是否存在
	public static boolean cacheExists(String fileName) {
		if (null == fileName || fileName.length() == 0) {
			return false;
		}
		String path = cachePath + fileName;
		File f = new File(path);
		if (f.exists()) {
			return true;
		} else {
			return false;
		}
	}
}
