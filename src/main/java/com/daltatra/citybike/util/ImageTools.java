/*
 * Saves bitmaps as PNG files on external storage and loads image files scaled down toward a target
 * size. Both save methods do nothing unless external storage is mounted, and they delete the
 * partly written file when writing throws. convertToBitmap reads the image bounds before decoding
 * so it can choose a sample size.
 */
package com.daltatra.citybike.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageTools {
	/**
	 * Writes to the file photoName inside the directory path, which must already exist, at PNG
	 * quality 100.
	 */
	public static void savePhotoToSDCard(Bitmap photoBitmap, String path,
	        String photoName) {
	    if (checkSDCardAvailable()) {
	        File photoFile = new File(path, photoName);
	        FileOutputStream fileOutputStream = null;
	        try {
	            fileOutputStream = new FileOutputStream(photoFile);
	            // A null bitmap leaves an empty file, since opening the stream has already created
	            // it.
	            if (photoBitmap != null) {
	                if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100,
	                        fileOutputStream)) {
	                    fileOutputStream.flush();                   
	                }
	            }
	        } catch (Exception e) {
	            photoFile.delete();
	            e.printStackTrace();
	        } finally {
	            try {
	                fileOutputStream.close();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	    }

	}

	/**
	 * Works like the named-file overload, but path is the full file path, and the stream is closed
	 * only if it was opened.
	 */
	public static void savePhotoToSDCard(Bitmap photoBitmap, String path) {
	    if (checkSDCardAvailable()) {
	        File photoFile = new File(path);
	        FileOutputStream fileOutputStream = null;
	        try {
	            fileOutputStream = new FileOutputStream(photoFile);
	            if (photoBitmap != null) {
	                if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100,
	                        fileOutputStream)) {
	                    fileOutputStream.flush();
	                }
	            }
	        } catch (Exception e) {
	            photoFile.delete();
	            e.printStackTrace();
	        } finally {
	            if (fileOutputStream != null) {
	                try {
	                    fileOutputStream.close();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }
	        }
	    }

	}

	/**
	 * True only when the external storage state equals MEDIA_MOUNTED; read-only media count as
	 * unavailable.
	 */
	public static boolean checkSDCardAvailable() {
	    return android.os.Environment.getExternalStorageState().equals(
	            android.os.Environment.MEDIA_MOUNTED);
	}
	public static final Bitmap convertToBitmap(String path, int w, int h) {  
        Bitmap bitmap;  
  
        try {  
            final BitmapFactory.Options options = new BitmapFactory.Options();  
  
            // read only the image bounds first to work out the sample size
            options.inJustDecodeBounds = true;  
            options.inPreferredConfig=Bitmap.Config.RGB_565;
            BitmapFactory.decodeFile(path, options);  
  
            final int width = options.outWidth;  
            final int height =options.outHeight;  
            float wRatio = 0; 
            float hRatio = 0; 
            // The ratios are set only when the image exceeds the target in either dimension;
            // otherwise both stay 0.
            if (width >w || height > h) {   
                wRatio = (float) width / w;  
                hRatio = (float) height / h;  
               
            }  
         
      
            options.inJustDecodeBounds = false;  
            // The larger ratio, truncated, becomes the sample size: a 1000x500 image with a
            // 200x200 target gives ratios 5 and 2.5, so 5. A size of 0 or 1 decodes at full size.
            options.inSampleSize = (int) Math.max(wRatio, hRatio);  
            Bitmap decoded = BitmapFactory.decodeFile(path, options);  
            // Uses createBitmap over the full bounds with no matrix to make the returned bitmap; a
            // failed decode leaves decoded null, which throws here and returns null through the
            // catch.
            Bitmap copy = Bitmap.createBitmap(decoded, 0, 0, decoded  
                    .getWidth(), decoded.getHeight(), null, true);  
            if (copy != null) {  
                bitmap = copy;  
            } else {  
                bitmap = null;  
            }  
            return bitmap;  
        } catch (Exception e) {  
            e.printStackTrace();  
            return null;  
        }
	}

}
