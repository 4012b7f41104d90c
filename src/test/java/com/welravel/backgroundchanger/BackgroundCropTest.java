/*
 * Drives the background flow under Robolectric. A picked gallery image opens Crop_background with
 * a square crop. The back arrow returns without isBackgroundSet. An unreadable pick opens nothing.
 * Saving scales the crop to the screen, stores it as base64 in SharedPreferences and shows it on a
 * new SelectedImgActivity. TestHost's static helpers share one provider image and the Global
 * object.
 */
package com.welravel.backgroundchanger;

import static com.welravel.backgroundchanger.TestHost.assertSize;
import static com.welravel.backgroundchanger.TestHost.cropping;
import static com.welravel.backgroundchanger.TestHost.global;
import static com.welravel.backgroundchanger.TestHost.next;
import static com.welravel.backgroundchanger.TestHost.shown;
import static com.welravel.backgroundchanger.TestHost.started;
import static com.welravel.backgroundchanger.TestHost.storedImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.edmodo.cropper.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class BackgroundCropTest
{
	/** Picks the background on a new SelectedImgActivity and returns that screen. */
	private static SelectedImgActivity pick(Uri background)
	{
		// setup() runs create, start and resume, so the button listener is registered before the
		// click.
		SelectedImgActivity selected = Robolectric.buildActivity(SelectedImgActivity.class).setup().get();
		selected.findViewById(R.id.Button_choose).performClick();
		Intent pick = shadowOf(selected).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// receiveResult calls onActivityResult with RESULT_OK and the Uri, just as the gallery
		// picker would.
		shadowOf(selected).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(background));
		return selected;
	}

	/** Picks a width x height background and returns the Crop_background it opens. */
	private static Crop_background pickBackground(int width, int height) throws IOException
	{
		return next(pick(TestHost.gallery(width, height)), Crop_background.class);
	}

	/** Saves the crop with the next arrow and returns the crop as it was before saving. */
	private static Bitmap cropAndSave(Crop_background cropBackground)
	{
		// The crop is taken before saving so that it can be compared with what the save stores.
		Bitmap crop = ((CropImageView)cropBackground.findViewById(R.id.CropImageView)).getCroppedImage();
		TestHost.save(cropBackground);
		return crop;
	}

	@Test
	public void pickedBackgroundOpensSquareCropAndBackArrowReturns() throws IOException
	{
		Crop_background cropBackground = pickBackground(1200, 900);
		assertSize(1200, 900, cropping(cropBackground));
		// For a 1200x900 image the crop is square on the shorter side, which gives 900x900.
		assertSize(900, 900, ((CropImageView)cropBackground.findViewById(R.id.CropImageView)).getCroppedImage());

		cropBackground.findViewById(R.id.imageView1).performClick();
		// The default of true means this passes only if the extra is present and false.
		assertFalse(started(cropBackground, SelectedImgActivity.class).getBooleanExtra("isBackgroundSet", true));

		// As on a device, a file that can't be read decodes to null, and the picker stays open.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		Uri unreadable = TestHost.gallery(1, 1);
		// The provider still answers with this path, so the deleted file makes the Uri point at
		// nothing readable.
		TestHost.image.delete();
		SelectedImgActivity selected = pick(unreadable);
		// No Crop_background is started, and the activity is not finishing, so the user can pick
		// again.
		assertNull(shadowOf(selected).getNextStartedActivity());
		assertFalse(selected.isFinishing());
	}

	@Test
	public void savedBackgroundIsScaledToScreenStoredAndShown() throws IOException
	{
		Crop_background cropBackground = pickBackground(1200, 900);
		TestHost.save(cropBackground);

		DisplayMetrics screen = global().getResources().getDisplayMetrics();
		Bitmap saved = global().getBitmap_background();
		// The full 900x900 crop is stretched to the device screen's width and height.
		assertSize(screen.widthPixels, screen.heightPixels, saved);
		assertSize(screen.widthPixels, screen.heightPixels, storedImage());
		assertSame(saved, shown(next(cropBackground, SelectedImgActivity.class), R.id.backgroundImageView));

		// The crop of a 200x150 image is stored at its own size rather than being stretched to the
		// screen.
		Bitmap narrow = cropAndSave(pickBackground(200, 150));
		assertSize(narrow.getWidth(), narrow.getHeight(), global().getBitmap_background());
	}
}
