package com.welravel.backgroundchanger;

import static com.welravel.backgroundchanger.TestHost.assertSize;
import static com.welravel.backgroundchanger.TestHost.cropping;
import static com.welravel.backgroundchanger.TestHost.global;
import static com.welravel.backgroundchanger.TestHost.next;
import static com.welravel.backgroundchanger.TestHost.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.edmodo.cropper.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class BackgroundCropTest
{
	/** Picks a width x height background on SelectedImgActivity and returns the Crop_background it opens. */
	private static Crop_background pickBackground(int width, int height) throws IOException
	{
		SelectedImgActivity selected = Robolectric.buildActivity(SelectedImgActivity.class).setup().get();
		selected.findViewById(R.id.Button_choose).performClick();
		Intent pick = shadowOf(selected).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(selected).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(TestHost.gallery(width, height)));
		return next(selected, Crop_background.class);
	}

	/** Saves the crop with the next arrow and returns the crop as it was before saving. */
	private static Bitmap save(Crop_background cropBackground)
	{
		PausedExecutorService executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		Bitmap crop = ((CropImageView)cropBackground.findViewById(R.id.CropImageView)).getCroppedImage();
		cropBackground.findViewById(R.id.imageView2).performClick();
		executor.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		return crop;
	}

	@Test
	public void pickedBackgroundOpensSquareCropAndBackArrowReturns() throws IOException
	{
		Crop_background cropBackground = pickBackground(1200, 900);
		assertSize(1200, 900, cropping(cropBackground));
		assertSize(900, 900, ((CropImageView)cropBackground.findViewById(R.id.CropImageView)).getCroppedImage());

		cropBackground.findViewById(R.id.imageView1).performClick();
		Intent back = shadowOf(cropBackground).getNextStartedActivity();
		assertEquals(SelectedImgActivity.class.getName(), back.getComponent().getClassName());
		assertFalse(back.getBooleanExtra("isBackgroundSet", true));
	}

	@Test
	public void savedBackgroundIsScaledToScreenStoredAndShown() throws IOException
	{
		Crop_background cropBackground = pickBackground(1200, 900);
		save(cropBackground);

		DisplayMetrics screen = global().getResources().getDisplayMetrics();
		Bitmap saved = global().getBitmap_background();
		assertSize(screen.widthPixels, screen.heightPixels, saved);
		byte[] png = Base64.decode(cropBackground.getSharedPreferences("preference", Activity.MODE_PRIVATE).getString("image", ""), Base64.DEFAULT);
		assertSize(screen.widthPixels, screen.heightPixels, BitmapFactory.decodeByteArray(png, 0, png.length));
		assertSame(saved, shown(next(cropBackground, SelectedImgActivity.class), R.id.backgroundImageView));

		Bitmap narrow = save(pickBackground(200, 150));
		assertSize(narrow.getWidth(), narrow.getHeight(), global().getBitmap_background());
	}
}
