/*
 * Lets the user crop the background bitmap held in Global to a square, then returns to
 * SelectedImgActivity. onCreate loads Global's background bitmap into the cropper and locks it to
 * 1:1. SaveCroppedImage crops on a worker thread and scales the crop to the screen size when it
 * reaches the screen's width or height. It then stores the crop back in Global and as a Base64 PNG
 * in shared preferences before navigating. The back arrow also returns to SelectedImgActivity, but
 * with isBackgroundSet false.
 */
package com.welravel.backgroundchanger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;

public class Crop_background extends Activity
{
	Global global;
	CropImageView cropImageView;
	private static final String ASPECT_RATIO_X = "ASPECT_RATIO_X";
	private static final String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";
	private int mAspectRatioX = DEFAULT_ASPECT_RATIO_VALUES;
	private int mAspectRatioY = DEFAULT_ASPECT_RATIO_VALUES;
	private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;
	private static final int ROTATE_NINETY_DEGREES = 90;
	ImageView left_arrow,right_arrow,croppedImageView;
	ProgressDialog progress;
	Bitmap croppedImage;
	private static final String PREFS_NAME = "preference";
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	@Override
	protected void onSaveInstanceState(Bundle bundle) 
	{
		super.onSaveInstanceState(bundle);
		bundle.putInt(ASPECT_RATIO_X, mAspectRatioX);
		bundle.putInt(ASPECT_RATIO_Y, mAspectRatioY);
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle)
	{
		super.onRestoreInstanceState(bundle);
		// getInt gives 0 when a key is absent, so a bundle without these keys sets both values to
		// 0, not 10.
		mAspectRatioX = bundle.getInt(ASPECT_RATIO_X);
		mAspectRatioY = bundle.getInt(ASPECT_RATIO_Y);
	}
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().hide();
		setContentView(R.layout.activity_crop_background);
		
		settings=getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		editor = settings.edit();
		global = (Global) getApplicationContext();
		cropImageView=findViewById(R.id.CropImageView);
		// getBitmap_background reads the same Global field as getBitmap, so this shows whatever
		// bitmap was last stored through either setter.
		cropImageView.setImageBitmap(global.getBitmap_background());
		// Equal values give a 1:1 ratio.
		cropImageView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES, DEFAULT_ASPECT_RATIO_VALUES);

		croppedImageView=findViewById(R.id.croppedImageView);
		left_arrow=findViewById(R.id.imageView1);
		right_arrow=findViewById(R.id.imageView2);

		left_arrow.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				Intent i=new Intent(Crop_background.this,SelectedImgActivity.class);
				// False here and true from the save path is how the two ways back differ.
				i.putExtra("isBackgroundSet", false);
				startActivity(i);
				finish();
			}
		});
		right_arrow.setOnClickListener(new View.OnClickListener() 
		{
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) 
			{
				// The thread pool executor keeps this save from queuing behind other AsyncTasks on
				// the serial executor.
				new SaveCroppedImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); 
			}
		});
		Button rotateButton = findViewById(R.id.Button_rotate);
		rotateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				cropImageView.rotateImage(ROTATE_NINETY_DEGREES);
			}
		});
		Button cropButton= findViewById(R.id.Button_crop);
		cropButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Preview only. The save task crops again from the view.
				croppedImage= cropImageView.getCroppedImage();
				croppedImageView.setImageBitmap(croppedImage);
			}});
	}



	/**
	 * PNG ignores the quality of 100, and Base64.DEFAULT adds line breaks. The full string is also
	 * logged.
	 */
	public static String encodeTobase64(Bitmap image) 
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, baos);

		String imageEncoded = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

		Log.d("Image Log:", imageEncoded);
		return imageEncoded;
	}


	/**
	 * Scales each axis on its own, height argument first, so the aspect ratio is not kept.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
		return resizedBitmap;
	}


	class SaveCroppedImage extends AsyncTask<Void, Void, Void> 
	{


		/**
		 * Before starting background thread Show Progress Bar Dialog
		 * */
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			progress = ProgressDialog.show(Crop_background.this, "", "Please wait...");
			progress.setCancelable(false);
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			try
			{
				// Any exception from dismiss is swallowed, so navigation still happens.
				progress.dismiss();
			}
			catch (Exception e) {
			}
			Intent i = new Intent(Crop_background.this, SelectedImgActivity.class);
			i.putExtra("isBackgroundSet", true);
			startActivity(i);
			finish();
			
			
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			int height;
			int width;
			Log.i("asynk call ", "from");
			
			
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			height = displaymetrics.heightPixels;
			width = displaymetrics.widthPixels;
			
			// Crops again from the view rather than reusing the preview held in croppedImage.
			croppedImage= cropImageView.getCroppedImage();
			
			Log.i("width", ""+croppedImage.getWidth());	
			Log.i("height", ""+croppedImage.getHeight());
			
			// Scale the crop down to the screen size when it is larger than the screen
			if(croppedImage.getWidth()>= width || croppedImage.getHeight()>=height)
			{
				// Either side reaching the screen size triggers scaling, and both axes are then
				// set to the screen size. For example, a 1080x500 crop on a 1080x1920 screen gets
				// factors 1 and 3.84 and becomes 1080x1920. Height goes first, matching
				// getResizedBitmap's order.
				croppedImage = getResizedBitmap(
						croppedImage, height, width);
			}
			Log.i("width", ""+croppedImage.getWidth());	
			Log.i("height", ""+croppedImage.getHeight());
		
			
			// Both Global bitmap setters write one field, so this replaces the bitmap Crop stored
			// as well.
			global.setBitmap_background(croppedImage);
			// Crop also writes the key "image", so the last save wins. commit blocks this worker
			// thread until the write finishes.
			editor.putString("image", encodeTobase64(croppedImage));
			editor.commit();
			Log.i("preference set...", "ok");

			return null;

		}

	}
}
