/*
 * Lets the user pick a gallery image, decodes it with Crop.compressGalleryImage, places it in
 * Global and hands over to Crop_background. When it is started with isBackgroundSet true, it shows
 * Global's background bitmap.
 */
package com.welravel.backgroundchanger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

/**
 * Picks a background for Crop_background, and shows it once Crop_background returns with
 * isBackgroundSet true.
 */
public class SelectedImgActivity extends Activity
{
	/**
	 * This code is only compared in this activity's own onActivityResult, so its value need not
	 * differ from codes used by other screens.
	 */
	private static final int PICK_BACKGROUND_IMAGE = 1;
	Global global;
	ImageView backgroundImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selected_img);
		global = (Global)getApplicationContext();
		backgroundImageView = findViewById(R.id.backgroundImageView);
		if(getIntent().getBooleanExtra("isBackgroundSet", false))
		{
			backgroundImageView.setImageBitmap(global.getBitmap_background());
		}

		Button chooseButton = findViewById(R.id.Button_choose);
		chooseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, PICK_BACKGROUND_IMAGE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or any other request falls through, and the screen stays open.
		if(requestCode == PICK_BACKGROUND_IMAGE && resultCode == RESULT_OK)
		{
			// A Uri that cannot be read yields null, as BackgroundCropTest shows by deleting the
			// file behind the Uri.
			Bitmap background = Crop.compressGalleryImage(getApplicationContext(), data.getData());
			if(background == null)
			{
				// The picked file can't be read, so stay here to pick another.
				return;
			}
			// Crop_background reads the image from Global, so it must be stored before that screen
			// starts.
			global.setBitmap_background(background);
			Intent i = new Intent(SelectedImgActivity.this, Crop_background.class);
			startActivity(i);
			// Finishing here means that Crop_background's later return opens a new
			// SelectedImgActivity rather than stacking on this one.
			finish();
		}
	}
}
