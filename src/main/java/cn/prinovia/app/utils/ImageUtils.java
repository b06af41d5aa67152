package cn.prinovia.app.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files of the photo flows: the temporary folder on the SD card, the path behind a picked Uri, and
 * the JPEG copies that are shown and uploaded.
 */
public class ImageUtils {
	private static final String TAG = ImageUtils.class.getSimpleName();

	/** The folder of camera shots, crops and upload copies, ending with a separator. */
	public static String getTmpImgPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/cn.prinovia.app/tmp/";
	}

	/** The path of a file:// Uri, or "" for any other kind. */
	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
		if (uri != null && "file".equals(uri.getScheme()) && uri.getPath() != null) {
			return uri.getPath();
		}
		return "";
	}

	/** The file behind a media store Uri, or "" when it has none. */
	public static String getAbsoluteImagePath(Activity activity, Uri uri) {
		String path = "";
		Cursor cursor = uri == null ? null : activity.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst() && cursor.getString(0) != null) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * Writes the picture at srcPath to dstPath as a JPEG of the given quality whose longer side is
	 * at most maxSize pixels.
	 */
	public static void createImageThumbnail(Context context, String srcPath, String dstPath, int maxSize, int quality)
			throws IOException {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		decode(srcPath, bounds);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= maxSize) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = decode(srcPath, options);
		if (bitmap == null) {
			throw new IOException("no picture in " + srcPath);
		}
		float scale = Math.min(1f, (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		if (scale < 1f) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
			bitmap.recycle();
			bitmap = scaled;
		}
		File dst = new File(dstPath);
		dst.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(dst);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
			bitmap.recycle();
		}
	}

	private static Bitmap decode(String path, BitmapFactory.Options options) throws IOException {
		FileInputStream in = new FileInputStream(path);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/**
	 * The copy of a certificate photo that is uploaded: a JPEG of at most 720 pixels in the
	 * temporary folder, named by the kind of certificate (n) and the photo's step.
	 */
	public static File getUploadThumbFileForCertificate(Context context, File src, int step, int n) throws IOException {
		String path = getTmpImgPath() + "upload_" + n + "_" + step + "_" + MyTime.getCurTime() + ".jpg";
		createImageThumbnail(context, src.getAbsolutePath(), path, 720, 80);
		return new File(path);
	}

	public static boolean deleteFile(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		Log.i(TAG, "delete " + file);
		return file.delete();
	}
}
