/*
 * Downloads a URL into a local cache file, but only when the target path is missing, is not a
 * regular file or is empty. Data is streamed into a sibling ".temp" file and renamed into place
 * only after the copy loop finishes. getAudioPath builds such a target path by appending the URL
 * string to UIHelper.audioPath.
 */
package com.cyvetix.walktravel.common;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileUtil {
	
	/**
	 * 将网络资源下载为缓存文件（已存在且非空时不再下载）
	 * @param audioURL
	 * @param audioPath
	 * @throws IOException
	 */
	public static void downloadForCache(String audioURL,String audioPath) throws IOException{
		URL url = new URL(audioURL);
		File file = new File(audioPath);
		// A zero-length file counts as absent, so an empty file left at the path is downloaded
		// again.
		if (!file.exists()||!file.isFile()||file.length()<=0) {
			File tmpFile = new File(audioPath+".temp");
			InputStream is;
			try {
				URLConnection urlConnection = url.openConnection();
				urlConnection.setDoInput(true);
				urlConnection.connect();
				
				is = urlConnection.getInputStream();
				if (is==null) {
					throw new RuntimeException("stream is null");
				}
			} catch (IOException e) {
				// Connection failures remove any leftover ".temp" file before the exception is
				// rethrown.
				if (tmpFile.exists()) {
					tmpFile.delete();
				}
				throw e;
			}
			if (!tmpFile.getParentFile().exists()) {
				tmpFile.getParentFile().mkdirs();
			}
			tmpFile.createNewFile();
			
			FileOutputStream fos = new FileOutputStream(tmpFile);
			try {
				int len=0;
				byte[] temp = new byte[1024];
				while((len = is.read(temp))>0){
					fos.write(temp,0,len);
				}
			} finally {
				fos.close();
				is.close();
			}
			tmpFile.renameTo(new File(audioPath));
		}
	}
	
	public static String getAudioPath(String audioURL){
		String audioPath = UIHelper.audioPath;
		// A null URL leaves the bare base directory path as the result.
		if (audioURL!=null) {
			audioPath=audioPath+audioURL;
		}
		Log.w("audioPath", audioPath);
		return audioPath;
	}
	
}
