package com.welravel.backgroundchanger;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import java.io.File;

/**
 * The launcher. Hands a gallery Uri or a camera file path to Global and opens Crop.
 */
public class Start_Up extends Activity
{
	private static final int PICK_GALLERY_IMAGE = 1;
	private static final int TAKE_CAMERA_IMAGE = 2;
	Global global;
	File cameraFile;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_up);
		global = (Global)getApplicationContext();
		// The camera writes its photo here; the same path is rebuilt if this activity is recreated.
		cameraFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera.jpg");

		Button galleryButton = findViewById(R.id.Button_gallery);
		galleryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, PICK_GALLERY_IMAGE);
			}
		});
		Button cameraButton = findViewById(R.id.Button_camera);
		cameraButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
				startActivityForResult(i, TAKE_CAMERA_IMAGE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode != RESULT_OK)
		{
			return;
		}
		if(requestCode == PICK_GALLERY_IMAGE)
		{
			global.setmUriGallery(data.getData());
		}
		else
		{
			// Crop reads the gallery Uri first, so it is cleared for a camera photo.
			global.setmUriCamera(cameraFile.getPath());
			global.setmUriGallery(null);
		}
		Intent i = new Intent(Start_Up.this, Crop.class);
		startActivity(i);
		finish();
	}
}
