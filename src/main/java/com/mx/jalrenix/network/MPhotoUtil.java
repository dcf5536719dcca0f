/*
 * Takes or picks a head photo, shrinks it and uploads it, and can also download a head image to a
 * file. mCamera and mPhoto start an activity with CAMERA_WITH_DATA or PHOTO_PICKED_WITH_DATA. The
 * activity hands the result to handlePhoto, which decodes the image 500 ms later, scales it with
 * CompressImageUtil and passes it to uploadPhoto. uploadPhoto encodes a JPEG and posts it as
 * multipart through postRequestWithByte on a new thread. MParse then turns the reply into a
 * callback on the activity.
 */
package com.mx.jalrenix.network;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;

import com.mx.jalrenix.BaseActivity;
import com.mx.jalrenix.constant.MConstants;
import com.mx.jalrenix.listener.MCallback;
import com.mx.jalrenix.logic.ConfigApp;
import com.mx.jalrenix.util.CompressImageUtil;
import com.mx.jalrenix.util.DeviceUtil;
import com.mx.jalrenix.util.FileUtils;
import com.mx.jalrenix.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 图片上传
 * 
 */
public class MPhotoUtil {

	/**
	 * Request codes passed to startActivityForResult; handlePhoto matches them to tell camera
	 * results from album results.
	 */
	public static final int CAMERA_WITH_DATA = 1001;
	public static final int PHOTO_PICKED_WITH_DATA = 1002;
	/**
	 * Name of the file that downloadHead writes under the files directory.
	 */
	public static final String FILE_NAME = "hwb_temp.mx";

	public static void postRequestWithByte(final String url,
			final Map<String, Object> rawParams, final byte[] bytes,
			final int reqType, final MCallback mc) {
		// A missing network is reported at once on the caller's thread. Every other outcome is
		// reported from the worker thread, so callbacks that touch views must switch to the main
		// thread.
		if (!DeviceUtil.isNetworkConnected()) {
			mc.mCallback(MCallback.RSPTYPE_NET_DISCONNECT, reqType, 0, null);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpPost httppost = new HttpPost(url);
					httppost.setHeader("app_key", ConfigApp.getAppKey());
					// The attachment is named after the current time in milliseconds plus ".jpg",
					// so each upload gets a new name.
					ByteArrayBody bab = new ByteArrayBody(bytes, System
							.currentTimeMillis() + ".jpg");
					MultipartEntity reqEntity = new MultipartEntity();
					for (String key : rawParams.keySet()) {
						// String.valueOf turns each value into text, so a null value is sent as
						// the string "null".
						String paramValue = String
								.valueOf(rawParams.get(key));
						StringBody sb = new StringBody(paramValue,
								Charset.forName("utf8"));
						reqEntity.addPart(key, sb);
					}
					reqEntity.addPart("attachment", bab);
					httppost.setEntity(reqEntity);
					HttpResponse response = new DefaultHttpClient()
							.execute(httppost);
					// Only status 200 reaches MParse; any other status is reported as
					// RSPTYPE_FAIL.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String result = EntityUtils.toString(response
								.getEntity());
						MParse.parse(reqType, result, mc);
					} else {
						mc.mCallback(MCallback.RSPTYPE_FAIL, reqType, 0, null);
						LogUtil.e("postRequestWithByte type=" + reqType);
					}
				} catch (Exception e) {
					LogUtil.e("postRequestWithByte type=" + reqType + " e="
							+ e.toString());
					// Any exception, not just a timeout, is reported as RSPTYPE_TIMEOUT.
					mc.mCallback(MCallback.RSPTYPE_TIMEOUT, reqType, 0, null);
				}
			}
		}).start();
	}

	/**
	 * 拍照
	 * 
	 * @param act
	 */
	public static void mCamera(BaseActivity act) {
		try {
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes its photo to dm_head.jpg in the external storage root, and
			// handlePhoto reads it back from FileUtils.getSDCardPath(), so both paths must name
			// the same directory.
			Uri uri = Uri.fromFile(new File(Environment
					.getExternalStorageDirectory(), "/" + "dm_head.jpg"));
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			act.startActivityForResult(openCameraIntent, CAMERA_WITH_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 相册
	 * 
	 * @param act
	 */
	public static void mPhoto(BaseActivity act) {
		Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
		openAlbumIntent.setType("image/*");
		act.startActivityForResult(openAlbumIntent, PHOTO_PICKED_WITH_DATA);
	}

	public static void downloadHead(final String urlStr,
			final int reqType, final MCallback mc) {
		final String sdcardDir = FileUtils.getSDCardPath();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(urlStr);
					HttpURLConnection con = (HttpURLConnection) url
							.openConnection();
					con.setDoInput(true);
					con.connect();
					InputStream is = con.getInputStream();
					// The old file is deleted before the new stream is saved in its place. Only
					// success calls mc; an exception is printed and no callback follows.
					FileUtils.deleteFile(sdcardDir + FileUtils.FILES_DIR,
							FILE_NAME);
					FileUtils.saveToSdcard(is, sdcardDir + FileUtils.FILES_DIR,
							FILE_NAME);
					mc.mCallback(MCallback.RSPTYPE_SUCCESS, reqType, 0, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Must run on a thread with a Looper, because the camera branch builds a new Handler bound to
	 * the calling thread. Both branches decode and upload on their handler's thread after 500 ms.
	 * An album result with null data is ignored.
	 */
	public static void handlePhoto(int requestCode, final Intent data, final BaseActivity act, Handler handler) {
		if (PHOTO_PICKED_WITH_DATA == requestCode) {
			if (data != null) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							Uri selectedImageUri = data.getData();
							if (null != selectedImageUri) {
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inJustDecodeBounds = false;
								options.inInputShareable = true;
								options.inPurgeable = true;
								// RGB_565 uses 2 bytes per pixel instead of 4, so a 2000x1500
								// image takes 6 MB decoded rather than 12 MB.
								options.inPreferredConfig = Bitmap.Config.RGB_565;
								InputStream in = act.getContentResolver()
										.openInputStream(selectedImageUri);
								Bitmap pic = BitmapFactory
										.decodeStream(in, null, options);
								in.close();
								if (null != pic) {
									// Album images pass a rotation of 0, while the camera branch
									// reads the rotation from the file.
									pic = CompressImageUtil.getSmallBitmap(pic,
											0, act);
									uploadPhoto(pic,act);
								}
							}
						} catch (Exception e) {
							LogUtil.e("PHOTO_PICKED_WITH_DATA e:" + e.toString());
						}
					}
				}, 500);
			}
		} else if (CAMERA_WITH_DATA == requestCode) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = false;
						options.inInputShareable = true;
						options.inPurgeable = true;
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						Bitmap photo = BitmapFactory.decodeFile(
								FileUtils.getSDCardPath() + "/"
										+ "dm_head.jpg", options);
						if (null != photo) {
							photo = CompressImageUtil.getSmallBitmap(
									photo,
									CompressImageUtil
											.readPictureDegree(FileUtils
													.getSDCardPath()
													+ "/"
													+ "dm_head.jpg"), act);
							uploadPhoto(photo,act);
							// Runs right after uploadPhoto returns, while the upload still runs on
							// its own thread.
							CompressImageUtil.clearSdcardCache();
						}
					} catch (Exception e) {
						LogUtil.e("CAMERA_WITH_DATA e:" + e.toString());
					}
				}
			}, 500);
		}
	}

	private static void uploadPhoto(Bitmap pic,BaseActivity act) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Quality 50 of 100 trades image detail for a smaller upload body.
		pic.compress(Bitmap.CompressFormat.JPEG, 50, os);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("fileName", "xx");
		byte[] bytes = os.toByteArray();
		String url = "http://hwb.example:8080/APIServer/v1/user/" + ConfigApp.getUid() + "/head";
		// The activity serves as the MCallback, so the HEAD_UPLOAD reply reaches it through
		// MParse.parseCommonResult.
		act.showProgressDialog(null);
		postRequestWithByte(url, map, bytes, MConstants.M_HTTP.HEAD_UPLOAD, act);
	}

}
