package com.welravel.backgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** What the host gives the app in a test: image files, the media provider and the next screen. */
class TestHost
{
	/** Stands in for the host's media provider: every image Uri answers with {@link #image}. */
	public static class MediaProvider extends ContentProvider
	{
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
		{
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(image.getPath(), o);
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] {image.getPath(), o.outHeight, o.outWidth});
			return cursor;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
	}

	static File image;

	static Global global()
	{
		return (Global)RuntimeEnvironment.getApplication();
	}

	/** Writes a width x height PNG to the gallery and returns the Uri that the picker hands back. */
	static Uri gallery(int width, int height) throws IOException
	{
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		image = png(new File(global().getCacheDir(), width + "x" + height + ".png"), width, height);
		return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
	}

	static File png(File file, int width, int height) throws IOException
	{
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The intent that from started, after checking that it opens the given screen. */
	static Intent started(Activity from, Class<? extends Activity> type)
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Opens the screen that from started, after checking that it is of the given type. */
	static <T extends Activity> T next(Activity from, Class<T> type)
	{
		return Robolectric.buildActivity(type, started(from, type)).setup().get();
	}

	/** Taps a crop screen's next arrow and runs the save that it starts to its end. */
	static void save(Activity cropScreen)
	{
		PausedExecutorService executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		cropScreen.findViewById(R.id.imageView2).performClick();
		executor.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The base64 PNG stored under "image" in the "preference" SharedPreferences, decoded. */
	static Bitmap storedImage()
	{
		byte[] png = Base64.decode(global().getSharedPreferences("preference", Activity.MODE_PRIVATE).getString("image", ""), Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(png, 0, png.length);
	}

	static Bitmap shown(Activity activity, int imageViewId)
	{
		return ((BitmapDrawable)((ImageView)activity.findViewById(imageViewId)).getDrawable()).getBitmap();
	}

	/** The image that a CropImageView crops. */
	static Bitmap cropping(Activity activity)
	{
		return shown(activity, com.edmodo.cropper.R.id.ImageView_image);
	}

	static void assertSize(int width, int height, Bitmap bitmap)
	{
		assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
	}
}
