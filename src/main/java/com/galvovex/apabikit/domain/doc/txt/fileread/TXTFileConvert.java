package com.galvovex.apabikit.domain.doc.txt.fileread;

import android.content.Context;

import com.galvovex.apabi.domain.doc.txt.fileread.TXTFileReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Copies a TXT file, whatever its charset, into UTF-16BE without byte order mark: encoding 2,
 * which the TXT engine is opened with.
 */
public class TXTFileConvert {

	private Context mContext;

	public TXTFileConvert(Context context) {
		mContext = context;
	}

	/**
	 * The copy lies in the app's files directory under txtconvert, named after the source and a
	 * hash of its path, and is reused while it is not older than the source.
	 *
	 * @return the path of the copy, or path itself when it cannot be converted
	 */
	public String onConvert(String path) {
		File src = new File(path);
		String name = src.getName();
		int dot = name.lastIndexOf('.');
		File dir = new File(mContext.getFilesDir(), "txtconvert");
		File dest = new File(dir, (dot > 0 ? name.substring(0, dot) : name) + "_"
				+ Integer.toHexString(src.getAbsolutePath().hashCode()) + ".txt");
		if (dest.isFile() && dest.lastModified() >= src.lastModified()) {
			return dest.getAbsolutePath();
		}
		TXTFileReader reader = new TXTFileReader();
		if (!dir.isDirectory() && !dir.mkdirs() || !reader.openFile(path)) {
			return path;
		}
		Writer writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(dest), "UTF-16BE");
			String block;
			while ((block = reader.readNextBlockData()) != null && block.length() > 0) {
				writer.write(block);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			reader.closeFile();
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Stopping short of the end means a read or write failed: the partial copy is dropped.
		if (reader.isFileEndReached() && dest.isFile()) {
			return dest.getAbsolutePath();
		}
		dest.delete();
		return path;
	}
}
