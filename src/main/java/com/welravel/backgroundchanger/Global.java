/*
 * Application object that carries state between screens: the gallery URI or camera file path, one
 * shared bitmap, a file path, and the opacity, contrast and brightness values with plain
 * accessors. Its onCreate starts a Mint session.
 */
package com.welravel.backgroundchanger;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.multidex.MultiDexApplication;

import com.splunk.mint.Mint;

public class Global extends MultiDexApplication
{
	String mUriCamera;

	Uri mUriGallery;

	/**
	 * Start values until a setter runs: opacity 100, contrast and brightness 50.
	 */
	private float opacity=100f;
	private float contrast=50;
	private float brightness=50;	
	/**
	 * Backs both getBitmap and getBitmap_background, so a crop saved by either screen replaces the
	 * other's.
	 */
	private Bitmap bitmap;
	Uri myUri;
	private String filepath;
	public Uri getMyUri()
	{
		return myUri;
	}

	public void setMyUri(Uri yourUri) 
	{
		this.myUri =yourUri;
	}

	public Bitmap getBitmap() 
	{
		return bitmap;
	}

	public void setBitmap(Bitmap yourBitmap) 
	{
		this.bitmap =yourBitmap;
	}
	
	public Bitmap getBitmap_background() 
	{
		return bitmap;
	}

	public void setBitmap_background(Bitmap bitmap) {
		this.bitmap =bitmap;
	}
	
	public String getfile_path() 
	{
		return filepath;
	}

	public void setfile_path(String yourFilePath) 
	{
		this.filepath=yourFilePath;
	}
	
	public float getBrightness() 
	{
		return brightness;
	}

	public void setBrightness(float yourBrightness)
	{
		this.brightness =yourBrightness;
	}
	public float getOpacity() 
	{
		return opacity;
	}

	public void setOpacity(float yourOpacity) 
	{
		this.opacity =yourOpacity;
	}
	public float getcontrast() 
	{
		return contrast;
	}

	public void setcontrast(float yourcontrast) 
	{
		this.contrast =yourcontrast;
	}

	public Uri getmUriGallery() {
		return mUriGallery;
	}

	public void setmUriGallery(Uri mUriGallery) {
		this.mUriGallery = mUriGallery;
	}

	public String getmUriCamera() {
		return mUriCamera;
	}

	public void setmUriCamera(String mUriCamera) {
		this.mUriCamera = mUriCamera;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Mint.initAndStartSession(this.getApplicationContext(), "YOUR_MINT_API_KEY");
	
}
}
