package cn.prinovia.app.my;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's side of the camera, gallery and crop intents: a mounted SD card, a media scanner that
 * keeps file Uris as they are, and pictures written where the app asked for them.
 */
class PictureHost {

	/** The platform hands a camera's file Uri to the media scanner before the camera starts. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/** A red JPEG of the given size, written to the file. */
	static File picture(File file, int width, int height) throws IOException {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** The intent the activity started last for a result, taken off both lists of started ones. */
	static Intent started(Activity activity) {
		shadowOf(activity).getNextStartedActivity();
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	/** Answers the camera or crop intent the activity started last with a picture where it asked. */
	static void shoot(Activity activity, int width, int height) throws IOException {
		Intent intent = started(activity);
		picture(new File(((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), width, height);
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
	}

	/** Answers the gallery intent the activity started last with the Uri of a picture file. */
	static void pick(Activity activity, int width, int height) throws IOException {
		Intent intent = started(activity);
		File file = picture(new File(Environment.getExternalStorageDirectory(), "DCIM/" + System.nanoTime() + ".jpg"),
				width, height);
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}
}
