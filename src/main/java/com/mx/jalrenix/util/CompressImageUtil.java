/*
 * Prepares photos: getSmallBitmap shrinks a bitmap to fit within 480x800 and then rotates it,
 * readPictureDegree turns the EXIF orientation into that rotation angle, and clearSdcardCache
 * deletes the camera temp file.
 */
package com.mx.jalrenix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 上传头像前压缩和旋转图片
 */
public class CompressImageUtil {
	private static final int MAX_W = 480;
	private static final int MAX_H = 800;
	private static final String CAMERA_FILE = "dm_head.jpg"; // 拍照临时文件

	/**
	 * 按比例缩小到480x800以内，再旋转degree度
	 */
	public static Bitmap getSmallBitmap(Bitmap bitmap, int degree, Context context) {
		// Taking the smaller ratio keeps the aspect ratio; for example, 960x1200 gives min(0.5,
		// 0.667) = 0.5, which becomes 480x600.
		float scale = Math.min((float) MAX_W / bitmap.getWidth(), (float) MAX_H / bitmap.getHeight());
		// Images already within bounds, where scale is at least 1, are never enlarged.
		if (scale < 1) {
			bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
					(int) (bitmap.getHeight() * scale), true);
		}
		if (degree != 0) {
			// Rotating after scaling means fewer pixels are processed.
			bitmap = LayoutUtil.rotateBitmap(bitmap, degree);
		}
		return bitmap;
	}

	/**
	 * 读取照片EXIF中的旋转角度
	 */
	public static int readPictureDegree(String path) throws IOException {
		ExifInterface exif = new ExifInterface(path);
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL);
		// Mirrored and transposed orientations fall through to the default and give 0.
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		default:
			return 0;
		}
	}

	/**
	 * 删除拍照临时文件
	 */
	public static void clearSdcardCache() {
		FileUtils.deleteFile(FileUtils.getSDCardPath(), CAMERA_FILE);
	}
}
