/*
 * Serves and stores downloaded images for af_ImageLoader. getFromMEM checks memory; getFromDisk
 * reads a file written by add and promotes the decoded bitmap into memory; add writes both levels.
 * Disk entries older than a day read as absent but are not deleted. If the imgs folder cannot be
 * made, disk steps are skipped and only memory is used.
 */
package com.norvinex.appbooster.jar.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Two-level bitmap cache keyed by the Base64 of the URL bytes: an in-memory cache, shared by the
 * loader's threads and holding at most an eighth of the heap (least recently used out first), plus
 * files under the app cache dir's imgs folder.
 */
public class af_ImageCache {
	
	static final String TAG = "af_ImageCache";
	
	private static final int DEFAULT_TTL_MS = 1000 * 60 * 60 * 24;
	
	String DiskCacheRoot = null;
	/**
	 * The budget is in bytes, matching sizeOf; a 256 MB heap gives 32 MB of bitmaps.
	 */
	LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	
	public af_ImageCache(Context context) {
		super();
		File cacheDir = context.getCacheDir();
		
		if (cacheDir != null){
			DiskCacheRoot = new StringBuilder(cacheDir.getAbsolutePath()).append("/imgs/").toString();
			File dir = new File(DiskCacheRoot);
			dir.mkdir();
			// mkdir also returns false when the folder already exists, so the exists check is what
			// decides whether disk caching is on.
			if(!dir.exists()) DiskCacheRoot = null;
		}
	}
	
	public Bitmap getFromMEM(String key){
	 	key=af_Base64.encodeBytes(key.getBytes());
		return cache.get(key);
	}
	
	public Bitmap getFromDisk(String key){
		key=af_Base64.encodeBytes(key.getBytes());
		Bitmap bm = null;
		 try {
			 if (DiskCacheRoot != null) {
				 File f = new File(new StringBuilder(DiskCacheRoot).append(key).toString());
				 byte[] bytes = readValueFromDisk(f);
				 if (bytes !=null){
					 bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					 // Promotion uses the encoded key, the same form getFromMEM looks up.
					 if (bm != null) cache.put(key, bm);
				 }
			 }
		 } catch (IOException e) {
			 Log.e(TAG, e.getMessage());
		 }
		 return bm;

	}

	public void add(String imageUrl, byte[] data, Bitmap bitmap) {
		imageUrl=af_Base64.encodeBytes(imageUrl.getBytes());
		if (bitmap != null) cache.put(imageUrl, bitmap);
		try {
			if (DiskCacheRoot != null) {
				File f = new File(new StringBuilder(DiskCacheRoot).append(imageUrl).toString());
				f.createNewFile();
				BufferedOutputStream bos = new BufferedOutputStream( new FileOutputStream(f), 8192);
				bos.write(data);
				bos.close();
			}
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		}
	}
	
	private byte[] readValueFromDisk(File f) throws IOException {
		byte[] ret = null;
	
		// Age comes from the file's modification time, which each add renews. Past 24 hours the
		// method returns null without opening the file.
		long ms = new Date().getTime() - f.lastModified();
	
		if(ms > DEFAULT_TTL_MS) {
			ret = null;
		}
		else {
			BufferedInputStream in = new BufferedInputStream( new FileInputStream(f), 8192);
			long len = f.length();
			if(len <= Integer.MAX_VALUE) {
				ret = new byte[(int)len];
				in.read(ret, 0, (int)len);
				in.close();
			}
			else throw new IOException("Cannot read files larger than " + Integer.MAX_VALUE + " bytes");
		}
	
		return ret;
	}
}
