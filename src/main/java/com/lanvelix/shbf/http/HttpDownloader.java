/*
 * Fetches URLs over HttpURLConnection, either as text or into a file through FileUtils. download
 * returns whatever text was read, which is empty if the request fails early. downFile skips the
 * request when the file already exists. The url field is reassigned by every call.
 */
package com.lanvelix.shbf.http;

import com.lanvelix.shbf.util.FileUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader {
	private URL url = null;
	
	//download from network, return string
	public String download(String urlStr){
		StringBuffer sb = new StringBuffer();
		String line = null;
		BufferedReader buffer = null;
		try{
			url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
			buffer = new BufferedReader(
					new InputStreamReader(urlConn.getInputStream(),"gb2312")
			);
			// readLine drops line terminators, so a body "a\nb" comes back as "ab".
			while((line = buffer.readLine()) != null){
				sb.append(line);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		finally {
			try{
				buffer.close();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return  sb.toString();
	}
	
	//download from network into a file: 1 if it already exists, 0 if saved, -1 on failure
	public int downFile(String url_str, String folder_str, String file_str){
		InputStream inputStream = null;
		try{
			FileUtils fileUtils = new FileUtils();
			// FileUtils takes (file, folder) here but (folder, file) in write2SDFromInput below.
			if(fileUtils.isFileExist(file_str, folder_str)){
				return 1;// file has existed
			}
			else {
				inputStream = getInputStreamFromUrl(url_str);
				File resultFile = fileUtils.write2SDFromInput(folder_str,file_str,inputStream);
				if(resultFile == null){
					return -1;//file downloaded failed
				}
				else {
					return 0;//file downloaded OK
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			try {
				inputStream.close();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		// Reached only when an exception was caught above.
		return  -1;
	}

	private InputStream getInputStreamFromUrl(String url_str) throws IOException{
		url = new URL(url_str);
		HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
		InputStream is = urlConn.getInputStream();

		return  is;
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes it. A 2500-byte
	 * stream takes reads of 1024, 1024 and 452 bytes.
	 */
	public static byte[] readInputStream(InputStream inStream) throws Exception
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while( (len = inStream.read(buffer)) !=-1 ){
			bos.write(buffer, 0, len);
		}
		inStream.close();
		return bos.toByteArray();
	}


}
