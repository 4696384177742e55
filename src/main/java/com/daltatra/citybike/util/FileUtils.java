/*
 * Builds and checks paths under an app folder on external storage; createFile makes the Image
 * directory that getPhotoResultPath points into.
 */
package com.daltatra.citybike.util;

import android.os.Environment;

import java.io.File;

public class FileUtils {
	
	public static boolean isExists(String path){
		File file = new File(path);
		if(file.exists()){
			return true;
		}else{
			return false;
		}
	}
	
	public static String getPhotoResultPath(String name){
		// The name gets a .png.temp suffix, so the name a becomes a.png.temp inside the Image
		// directory.
		return Environment.getExternalStorageDirectory()+"/西安公共自行车/Image/"+name+".png"+".temp";
	}
	
	public static void createFile(){
		File path = new File(Environment.getExternalStorageDirectory()+"/西安公共自行车/Image/");
		if(!path.exists()){
			path.mkdirs();
		}
	}

}
