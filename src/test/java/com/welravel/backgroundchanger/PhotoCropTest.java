/*
 * Covers the photo flow under Robolectric. A gallery pick and a camera shot from Start_Up each
 * open Crop on that image, and a cancel opens nothing. The test also checks Crop.decodeFile's
 * downsampling and compressGalleryImage's null on OutOfMemoryError. An unreadable photo sends Crop
 * back to Start_Up. Crop is exercised through rotate, crop, saved aspect ratio, back and save, and
 * the saved crop is stored, then shown by ImageOverlayBitmap.
 */
package com.welravel.backgroundchanger;

import static com.welravel.backgroundchanger.TestHost.assertSize;
import static com.welravel.backgroundchanger.TestHost.cropping;
import static com.welravel.backgroundchanger.TestHost.global;
import static com.welravel.backgroundchanger.TestHost.next;
import static com.welravel.backgroundchanger.TestHost.png;
import static com.welravel.backgroundchanger.TestHost.save;
import static com.welravel.backgroundchanger.TestHost.started;
import static com.welravel.backgroundchanger.TestHost.storedImage;
import static com.welravel.backgroundchanger.TestHost.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class PhotoCropTest
{
	/** A provider whose query runs out of memory. */
	public static class OutOfMemoryProvider extends TestHost.MediaProvider
	{
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
		{
			// Throwing an Error rather than an exception tests that compressGalleryImage returns
			// null even on OutOfMemoryError.
			throw new OutOfMemoryError();
		}
	}

	private static File file(String name)
	{
		return new File(global().getCacheDir(), name);
	}

	/** Crop opened on a camera photo of the given size. */
	private static ActivityController<Crop> cropOf(int width, int height) throws IOException
	{
		// Crop is opened on this path, which plays the part of the file a camera would write.
		global().setmUriCamera(png(file("photo.png"), width, height).getPath());
		return Robolectric.buildActivity(Crop.class).setup();
	}

	@Test
	public void galleryPhotoOpensCropShowingIt() throws IOException
	{
		Uri photo = TestHost.gallery(800, 600);
		Start_Up startUp = Robolectric.buildActivity(Start_Up.class).setup().get();
		startUp.findViewById(R.id.Button_gallery).performClick();
		Intent pick = shadowOf(startUp).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(startUp).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));

		assertSize(800, 600, cropping(next(startUp, Crop.class)));
		// The launcher finishes after handing over, so back does not return to it.
		assertTrue(startUp.isFinishing());
	}

	@Test
	public void cameraPhotoOpensCropShowingItAndCancelOpensNothing() throws IOException
	{
		// A stale gallery Uri is set first, to show that a camera result clears it, so Crop shows
		// the 640x480 photo instead.
		global().setmUriGallery(Uri.parse("content://media/earlier"));
		Start_Up startUp = Robolectric.buildActivity(Start_Up.class).setup().get();
		ShadowActivity shadow = shadowOf(startUp);
		startUp.findViewById(R.id.Button_camera).performClick();
		Intent capture = shadow.getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The photo is written at the exact path the intent named, as a camera app would.
		png(new File(output.getPath()), 640, 480);
		// Camera results carry no data intent, so Start_Up has to rely on its own file path.
		shadow.receiveResult(capture, Activity.RESULT_OK, null);

		assertSize(640, 480, cropping(next(startUp, Crop.class)));

		Start_Up again = Robolectric.buildActivity(Start_Up.class).setup().get();
		again.findViewById(R.id.Button_gallery).performClick();
		shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(again).getNextStartedActivity());
		assertFalse(again.isFinishing());
	}

	@Test
	public void decodeFileSamplesLargePhotosDownByTheirOrientationAndCropLeavesAPhotoItCannotRead() throws IOException
	{
		// For 4000x3000 the size is divided by 4, giving 1000x750. For 3000x4000 it is divided by
		// 2, giving 1500x2000. For 800x600 it is kept as it is.
		assertSize(1000, 750, Crop.decodeFile(png(file("wide.png"), 4000, 3000).getPath()));
		assertSize(1500, 2000, Crop.decodeFile(png(file("tall.png"), 3000, 4000).getPath()));
		assertSize(800, 600, Crop.decodeFile(png(file("small.png"), 800, 600).getPath()));

		Robolectric.setupContentProvider(OutOfMemoryProvider.class, "oom");
		assertNull(Crop.compressGalleryImage(global(), Uri.parse("content://oom/1")));

		// As on a device, a file that can't be read decodes to null.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// With invalid image data disallowed, the missing file decodes to null, so Crop starts
		// Start_Up and finishes.
		global().setmUriCamera(file("missing.png").getPath());
		Crop missing = Robolectric.buildActivity(Crop.class).setup().get();
		started(missing, Start_Up.class);
		assertTrue(missing.isFinishing());
	}

	@Test
	public void cropScreenRotatesCropsKeepsRatioAndGoesBack() throws IOException
	{
		ActivityController<Crop> controller = cropOf(800, 600);
		Crop crop = controller.get();
		crop.findViewById(R.id.Button_rotate).performClick();
		// Idling the main looper runs the rotation's queued work before the crop is taken.
		shadowOf(Looper.getMainLooper()).idle();
		crop.findViewById(R.id.Button_crop).performClick();
		Bitmap cropped = shown(crop, R.id.croppedImageView);
		// After one rotation, the 800x600 photo gives a crop that is taller than wide.
		assertTrue(cropped.getHeight() > cropped.getWidth());

		Bundle saved = new Bundle();
		controller.saveInstanceState(saved);
		// Crop saves its aspect ratio as 10 by 10, so a recreated screen keeps the square ratio.
		assertEquals(10, saved.getInt("ASPECT_RATIO_X"));
		assertEquals(10, saved.getInt("ASPECT_RATIO_Y"));

		crop.findViewById(R.id.imageView1).performClick();
		started(crop, Start_Up.class);
		assertTrue(crop.isFinishing());
	}

	@Test
	public void savedCropIsStoredAndShownOnImageOverlayBitmap() throws IOException
	{
		Crop crop = cropOf(800, 600).get();
		save(crop);
		// The save shows a progress dialog with this message while it runs.
		assertEquals("Please wait...", ((ShadowProgressDialog)shadowOf(ShadowDialog.getLatestDialog())).getMessage());

		Bitmap saved = global().getBitmap();
		assertSize(saved.getWidth(), saved.getHeight(), storedImage());

		ImageOverlayBitmap overlay = next(crop, ImageOverlayBitmap.class);
		// It must be the very instance that Global holds, not a copy.
		assertSame(saved, shown(overlay, R.id.overlayImageView));
		overlay.findViewById(R.id.Button_background).performClick();
		started(overlay, SelectedImgActivity.class);
	}
}
