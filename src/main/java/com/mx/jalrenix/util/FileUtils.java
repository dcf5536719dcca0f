/*
 * File helpers for the app's storage area: they copy a stream into a directory, load a cached
 * image by name, find a listable storage volume through reflection, delete a single file, and
 * clear the avatar cache once every 30 days. Image lookups and the purge build their paths by
 * appending the directory constants to the root path from ConfigApp.getSDCardPath(). The purge
 * keeps its last run time in ConfigApp and saves the new time before deleting.
 */
package com.mx.jalrenix.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.storage.StorageManager;

import com.mx.jalrenix.logic.ConfigApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

@SuppressLint("NewApi")
public class FileUtils {
	/**
	 * Each directory constant starts and ends with a slash, so plain concatenation onto a root
	 * path builds it.
	 */
	public static final String DIR = "/dm/";
	public final static String FILES_DIR = DIR + "image_hwb/";
	public final static String FILES_DIR_HEAD = DIR + "head_hwb/";
	public final static String FILE_NAME = "hwb_temp.mx";

	/**
	 * 存至手机或者sdcard
	 * 
	 * @param inputStream
	 * @param savePath
	 * @param fileName
	 */
	public static void saveToSdcard(InputStream inputStream, String savePath, String fileName)
			throws Exception {
		// Creates the target directory and any missing parents first; an existing file with the
		// same name is overwritten.
		File file = new File(savePath);    
        if (!file.exists()) {    
            file.mkdirs();    
        }    
        File file2 = new File(savePath, fileName);    
        FileOutputStream fos = new FileOutputStream(file2);    
  
        byte[] buf = new byte[1024];    
        int numread = 0;    
        // Copies in 1024-byte chunks until read returns 0 or less; the finally block closes both
        // streams, so the caller's input stream is closed even when writing fails.
        try {
            while ((numread = inputStream.read(buf)) > 0) {
                fos.write(buf, 0, numread);    
            }    
            fos.flush();    
        } finally {
            fos.close();
            inputStream.close();
        }
	}

	/**
	 * 从sdcard下读取bitmap
	 * 
	 * @param ctx
	 * 
	 * @param fileName
	 * @return
	 */
	public static Bitmap getBitmapFromSdcard(Context ctx, String fileName) {
		String sdcardDir = getSDCardPath();
		File cacheDir = new File(sdcardDir + FILES_DIR);
		// A missing or unlistable directory gives null; the loop stops at the first exact name
		// match, and i equal to the length means no match and a null result.
		File[] cacheFiles = cacheDir.listFiles();
		int i = 0;
		if (null != cacheFiles) {
			for (int len = cacheFiles.length; i < len; i++) {
				if (fileName.equals(cacheFiles[i].getName())) {
					break;
				}
			}
			if (i < cacheFiles.length) {
				return BitmapFactory.decodeFile(sdcardDir + FILES_DIR + "/"
						+ fileName);
			}
		}
		return null;
	}
	
	/**
	 * Same lookup as the two-argument version, but under filePath below the root instead of
	 * FILES_DIR.
	 */
	public static Bitmap getBitmapFromSdcard(Context ctx, String fileName,String filePath) {
		String sdcardDir = getSDCardPath();
		File cacheDir = new File(sdcardDir + filePath);
		File[] cacheFiles = cacheDir.listFiles();
		int i = 0;
		if (null != cacheFiles) {
			for (int len = cacheFiles.length; i < len; i++) {
				if (fileName.equals(cacheFiles[i].getName())) {
					break;
				}
			}
			if (i < cacheFiles.length) {
				return BitmapFactory.decodeFile(sdcardDir + filePath + "/"
						+ fileName);
			}
		}
		return null;
	}

	@SuppressLint("InlinedApi")
	public static String findSDCardPath(Context context) {
		if (context == null) {
			return null;
		}
		StorageManager sm = (StorageManager) context
				.getSystemService(Context.STORAGE_SERVICE);
		try {
			// Calls getVolumePaths by reflection and returns the first path whose listFiles is
			// non-null; any exception is printed and null is returned.
			Method m = sm.getClass().getMethod("getVolumePaths", null);
			String[] paths = (String[]) m.invoke(sm, null);
			for (String p : paths) {
				File f1 = new File(p);
				if (f1.listFiles() != null) {
					return p;
				}
			}

		} catch (Exception e0) {
			e0.printStackTrace();
		}

		return null;
	}

	public static String getSDCardPath() {
		return ConfigApp.getSDCardPath();
	}

	/**
	 * 删除file文件
	 * 
	 * @param fileDir
	 *            文件所在的文件路径
	 * @param fileName
	 *            文件名
	 */
	public static void deleteFile(String fileDir, String fileName) {
		try {
			// Deletes only when the directory exists; exceptions and a false result from delete
			// are ignored.
			File dir = new File(fileDir);
			if (dir.exists()) {
				File file = new File(fileDir + "/" + fileName);
				if (file != null) {
					file.delete();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 定期清空头像缓存目录
	 */
	public static void deletePhotoFile() {
		String fileDir = FileUtils.getSDCardPath() + FileUtils.FILES_DIR_HEAD;
		long time = ConfigApp.getPhotoUpdateTime();
		long curTime = System.currentTimeMillis();
		// 30L keeps the product in long arithmetic: 30*24*60*60*1000 is 2,592,000,000, which is
		// beyond int range. Saving the time first means a failed purge also waits another 30 days.
		if (curTime - time >= 30L * 24 * 60 * 60 * 1000) { // 30天
			ConfigApp.setPhotoUpdateTime(curTime);
			try {
				File dir = new File(fileDir);
				if (dir.exists()) {
					// Only the entries directly in the folder are deleted; a subfolder that still
					// holds files is not removed.
					File[] file = dir.listFiles();
					for (int i = 0; i < file.length; i++) {
						file[i].delete();
					}
				}
			} catch (Exception e) {
			}
		}
	}

}
