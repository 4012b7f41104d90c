/*
 * Displays the bitmap held in the shared Global application object, but only when it is started
 * with isFromCrop set to true. Its background button then opens SelectedImgActivity.
 */
package com.welravel.backgroundchanger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

/**
 * Shows the crop that Crop stored in Global and leads on to choosing a background.
 */
public class ImageOverlayBitmap extends Activity
{
	Global global;
	ImageView overlayImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_overlay_bitmap);
		// The cast requires the manifest to name Global as the application class, which StartTest
		// checks.
		global = (Global)getApplicationContext();
		overlayImageView = findViewById(R.id.overlayImageView);
		// The false default leaves the view as the layout defines it. PhotoCropTest shows that the
		// crop screen's intent sets this extra.
		if(getIntent().getBooleanExtra("isFromCrop", false))
		{
			overlayImageView.setImageBitmap(global.getBitmap());
		}

		Button backgroundButton = findViewById(R.id.Button_background);
		backgroundButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent i = new Intent(ImageOverlayBitmap.this, SelectedImgActivity.class);
				startActivity(i);
			}
		});
	}
}
