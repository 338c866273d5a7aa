/*
 * Helpers around video content on a CEBX page: holds a list of video image and rectangle entries
 * plus a data file path for callers to read and set, and turns raw bytes either into a file
 * written at a given path or into a decoded Bitmap.
 */
package com.galvovex.apabikit.view.cebx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.domain.ImageAndCommonRectFromVideoInfo;
import com.galvovex.cebxkit.CEBXDocWrapper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public    class CEBXVideoPlayerHandler 
{ 

	private Context context;
	private static final String tag ="CEBXVideoPlayerHandler";
	private String videoDataFilePath = null;
	/**
	 * getVodeoList returns this list itself, so callers share it and may change it.
	 */
	private ArrayList<ImageAndCommonRectFromVideoInfo> videoList = new ArrayList<ImageAndCommonRectFromVideoInfo>();

	public CEBXVideoPlayerHandler(Context  context)
	{
		this.context = context;
	}


	public void getPoster(CEBXDocWrapper mDocWrapper, int pageNo) {

	}

	public ArrayList<ImageAndCommonRectFromVideoInfo> getVodeoList()
	{
		return this.videoList;
	}

	public boolean getVideoData(FloatPoint floatPoint, CEBXDocWrapper mDocWrapper,
			int pageNo) {
		return false;
	}

	/**
	 * get the file object from bytes array, and save the file to the specified path
	 * @param bytes
	 * @param path
	 * @return
	 */
	public File getFileFromBytes(byte[] bytes, String path){
		BufferedOutputStream stream = null;
		File file = null;
		try {
			// Any exception while opening or writing, or a failed close, yields null. A non-null
			// result means the bytes were written and the stream closed. An existing file at the
			// path is overwritten.
			file = new File(path);
			FileOutputStream fstream = new FileOutputStream(path);
			stream = new BufferedOutputStream(fstream);
			stream.write(bytes);


		} catch (Exception e) {
			e.printStackTrace();
			file = null;
		}
		finally
		{
			// Closing flushes the buffered bytes, so a close failure also counts as a failed
			// write.
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
					file = null;
				}
			}

		}
		return file;
	}

	/** 
	 * @param b byte array of image
	 * @return
	 */
	public Bitmap getBitmapFromBytes(byte[] b)
	{
		// An empty array returns null without decoding. BitmapFactory also returns null when the
		// bytes cannot be decoded.
		if(b.length != 0){
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		}
		else {
			return null;
		}
	}

	

	public String getVideoDataFilePath() {
		return videoDataFilePath;
	}

	public void setVideoDataFilePath(String videoDataFilePath) {
		this.videoDataFilePath = videoDataFilePath;
	}
}
