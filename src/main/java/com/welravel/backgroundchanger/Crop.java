/*
 * Loads a photo chosen from the gallery or taken with the camera, lets the user rotate and crop
 * it, and then opens ImageOverlayBitmap. onCreate reads the source from the Global application
 * object, decodes it with decodeFile (through compressGalleryImage for a gallery URI) and puts it
 * in the cropper. The right arrow runs SaveCroppedImage. It crops on a worker thread, stores the
 * crop in Global and as a Base64 PNG string in shared preferences, and then opens the next screen.
 * The crop button only shows a preview, and both paths overwrite the croppedImage field.
 */
package com.welravel.backgroundchanger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.edmodo.cropper.CropImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;

public class Crop extends Activity
{
	/**
	 * Application object shared by the screens; the gallery URI, the camera file path and the
	 * cropped bitmap pass through it.
	 */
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

	InterstitialAd interstitialAds;
	AdRequest adRequest;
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
		// Must run before setContentView, because requesting a window feature after content is set
		// throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().hide();
		setContentView(R.layout.activity_crop);
		interstitialAds = new InterstitialAd(Crop.this);
		interstitialAds.setAdUnitId(getResources().getString(R.string.admob_intersitials));
		adRequest = new AdRequest.Builder().build();
		interstitialAds.loadAd(adRequest);
		
		settings=getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// One editor is kept for the activity's life and reused by SaveCroppedImage on its worker
		// thread.
		editor = settings.edit();
		global = (Global)getApplicationContext();
		cropImageView=findViewById(R.id.CropImageView);
		// A gallery URI wins over the camera value whenever both are set. The camera value is
		// already a file path and goes straight to decodeFile.
		if(global.getmUriGallery() != null)
		{ 
			Log.i("Crop call ", "Crop Selected image URI: "+global.getmUriGallery());
			Bitmap mBitmapCompressLarge=compressGalleryImage(getApplicationContext(), global.getmUriGallery());
			if(mBitmapCompressLarge == null)
			{
				// The photo can't be read: back to the start, as the back arrow does.
				startActivity(new Intent(Crop.this, Start_Up.class));
				finish();
				return;
			}
			Log.i("Crop call ", "Selected image Bitmap Size Width: "+mBitmapCompressLarge.getWidth());	
			Log.i("Crop call ", "Selected image Bitmap Size Height: "+mBitmapCompressLarge.getHeight());	
			cropImageView.setImageBitmap(mBitmapCompressLarge);
		}
		else
		{
			Log.i("asynk call ", "Crop Selected image URI: "+global.getmUriCamera());
			Bitmap mBitmapCompressLarge=decodeFile(global.getmUriCamera());
			if(mBitmapCompressLarge == null)
			{
				// The photo can't be read: back to the start, as the back arrow does.
				startActivity(new Intent(Crop.this, Start_Up.class));
				finish();
				return;
			}
			Log.i("Crop call ", "Selected image Bitmap Size Width: "+mBitmapCompressLarge.getWidth());	
			Log.i("Crop call ", "Selected image Bitmap Size Height: "+mBitmapCompressLarge.getHeight());	
			cropImageView.setImageBitmap(mBitmapCompressLarge);
		}
		
		croppedImageView=findViewById(R.id.croppedImageView);
		left_arrow=findViewById(R.id.imageView1);
		right_arrow=findViewById(R.id.imageView2);

		left_arrow.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				Intent i=new Intent(Crop.this,Start_Up.class);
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
				// Runs on the thread pool executor, so this save does not queue behind other
				// AsyncTasks on the default serial executor.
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
				// Preview only. The save task crops again from the view, so saving does not depend
				// on this button having been pressed.
				croppedImage= cropImageView.getCroppedImage();
				croppedImageView.setImageBitmap(croppedImage);
			}});
	}
	
	/**
	 * Looks up the file path behind a gallery URI and decodes it with decodeFile. Only
	 * OutOfMemoryError is caught, and then null is returned, as it is for a file that can't be
	 * decoded.
	 */
	public static Bitmap compressGalleryImage(Context mContext,Uri selectedImage)
	{
		Bitmap bitmap =null;
		try
		{
			// Columns are read back by position below, so HEIGHT must stay at index 1 and WIDTH at
			// index 2 of this projection.
			String[] filePathColumn = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.WIDTH };
			
			Log.i("compressGalleryImage()", "Image uri received: "+selectedImage);
						
			Cursor cursor = mContext.getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			
			String picturePath;
			int orgHeight;
			int orgWidth;
			try
			{
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				picturePath = cursor.getString(columnIndex);
				orgHeight=cursor.getInt(1);
				orgWidth=cursor.getInt(2);
			}
			finally
			{
				// The finally closes the cursor even when a column read throws.
				cursor.close();
			}
			System.out.println("compressGalleryImage() Image Uri selectedImage=====>" + selectedImage);
			System.out.println("compressGalleryImage() Image Path =====>" + picturePath);
			System.out.println("compressGalleryImage() Image Width=====>" + orgWidth);
			System.out.println("compressGalleryImage() Image Height=====>" + orgHeight);
			
			// The media-store height and width are only logged; the sample size is chosen from the
			// decoded bitmap instead.
			bitmap = decodeFile(picturePath);
		
		} catch (OutOfMemoryError e)
		{
			Log.e("compressGalleryImage()", "Error compressing image");
			e.printStackTrace();
		}
		return bitmap;
	}	

	/**
	 * Decodes in two passes. The first finds a sample size that fits in memory; the second decodes
	 * again with a sample size chosen from the first result's dimensions. A file that can't be
	 * decoded gives null.
	 */
	public static Bitmap decodeFile(String filePath)
	{
		Bitmap b = null;

		// The same Options object carries the sample size from the first pass into the second. A
		// small image therefore keeps whatever value the retry loop reached.
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inSampleSize =1;
		
		// Each OutOfMemoryError raises inSampleSize by one, up to 32. The decoder rounds a sample
		// size down to a power of two, so 3 decodes like 2, and 5 to 7 decode like 4.
		while (o.inSampleSize <= 32) {
			try {
				b = BitmapFactory.decodeFile(filePath, o);
				if (b == null) {
					// The file is missing or can't be decoded.
					return null;
				}
				System.out.println("decodeFile() Image Width=====>" + b.getWidth());
				System.out.println("decodeFile() Image Height=====>" + b.getHeight());
				System.out.println("decodeFile() Image options.inSampleSize=====>" + o.inSampleSize);
				Log.d("decodeFile()", "Decoded successfully for sampleSize " + o.inSampleSize);
			} catch (OutOfMemoryError outOfMemoryError) {
				// If an OutOfMemoryError occurred, retry with the next inSampleSize value
				Log.e("decodeFile()", "outOfMemoryError while reading file for sampleSize "
						+ o.inSampleSize + " retrying with higher value");
				o.inSampleSize++;
				continue;
			}
			// Reached only after a successful decode, because the catch skips it with continue.
			break;
		}
		
		// These are the first-pass dimensions, already divided by any sample size the loop needed.
		// For example, an 8000x6000 file that fit only at size 2 reads here as 4000x3000.
		int height= b.getHeight();
		int width= b.getWidth();
		
		// Pick a sample size for large images and decode again
		if(width>=7000 && height>=3000)
		{
			// The first matching branch wins. A 4000x3000 first pass misses the three wider rows,
			// takes the 4000/2200 row, and is decoded again at 4 into 1000x750. A 7000x2500 image
			// misses the first three rows on height and also gets 4. The value 6 is rounded down
			// by the decoder and acts as 4.
			o.inSampleSize = 6;
		}
		else if(width>=6000 && height>=3200)
		{
			o.inSampleSize = 6;
		}
		else if(width>=5000 && height>=2900)
		{
			o.inSampleSize = 4;
		}
		else if(width>=4000 && height>=2200)
		{
			o.inSampleSize = 4;
		}
		else if(width>=3500 && height>=3000)
		{
			o.inSampleSize = 4;
		}
		else if(width>=3000 && height>=1800)
		{
			o.inSampleSize = 2;
		}
		else if(width>1024 && height>1024)
		{
			// An image with either side at 1024 or less matches no branch and keeps the first-pass
			// sample size.
			o.inSampleSize = 2;
		}
		
		try 
		{
			// This second decode runs even when the chosen size equals the first pass's.
			b = BitmapFactory.decodeFile(filePath, o);
			System.out.println("decodeFile() Image Width=====>" + b.getWidth());
			System.out.println("decodeFile() Image Height=====>" + b.getHeight());
			System.out.println("decodeFile() Image options.inSampleSize=====>" + o.inSampleSize);
			Log.d("decodeFile()", "Decoded successfully for sampleSize " + o.inSampleSize);
		} catch (OutOfMemoryError outOfMemoryError) {
			// After a failure here, b still holds the first-pass bitmap, and that bitmap is
			// returned.
			Log.e("decodeFile()", "outOfMemoryError while reading file for sampleSize "
					+ o.inSampleSize + " retrying with higher value");
		}
		
		return b;

	}


	/**
	 * PNG is lossless, so the quality argument of 100 has no effect. Base64.DEFAULT inserts line
	 * breaks into the string, and the whole encoded string is also written to the debug log.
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
	 * Scales each axis on its own, so the aspect ratio is not kept, and the height argument comes
	 * before the width. Calling it with (bm, 1920, 1080) on a 1440x2880 bitmap gives factors 0.75
	 * and 0.667, and the result is 1080x1920.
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


	/**
	 * Works on the activity's fields from two threads. onPreExecute and onPostExecute run on the
	 * UI thread, and doInBackground runs on a worker thread. The non-cancelable dialog blocks
	 * input until the next screen opens.
	 */
	class SaveCroppedImage extends AsyncTask<Void, Void, Void> 
	{


		/**
		 * Before starting background thread Show Progress Bar Dialog
		 * */
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			progress = ProgressDialog.show(Crop.this, "", "Please wait...");
			progress.setCancelable(false);
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			try
			{
				// Any exception from dismiss is swallowed, so the next screen still opens.
				progress.dismiss();
			}
			catch (Exception e) {
			}
			
			Intent i = new Intent(Crop.this, ImageOverlayBitmap.class);
			// Passes isFromCrop=true as an extra to ImageOverlayBitmap.
			i.putExtra("isFromCrop", true);
			startActivity(i);
			finish();
			
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			int height;
			int width;
			Log.i("asynk call ", "from");
			
			
			// The screen size in pixels is used here only in the logged comparison below.
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			height = displaymetrics.heightPixels;
			width = displaymetrics.widthPixels;
			
			croppedImage= cropImageView.getCroppedImage();
			
			Log.i("width", "Image Width: "+croppedImage.getWidth());	
			Log.i("height", "Image Height: "+croppedImage.getHeight());
		
			// Both branches only log. Unlike Crop_background, this screen stores the crop at full
			// size.
			if(croppedImage.getWidth()>= width || croppedImage.getHeight()>=height)
			{
				Log.i("height", "Image height of width is greater than screen. so image compressed.");
			}
			else
			{
				Log.i("height", "image not compressed.");
			}
			
			Log.i("width", "Image Width2: "+croppedImage.getWidth());	
			Log.i("height", "Image Height2: "+croppedImage.getHeight());
			
			// Global keeps the bitmap for the next screen, and the same crop is also persisted
			// below as a string.
			global.setBitmap(croppedImage);

			// commit writes synchronously on this worker thread. The key "image" is also written
			// by Crop_background, so the last save wins.
			editor.putString("image", encodeTobase64(croppedImage));
			editor.commit();
			Log.i("preference set...", "ok");

			return null;

		}

	}
}
