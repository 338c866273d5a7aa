/*
 * Fetches a CFX payload for an online-shop entry from a fixed URL, keeps the bytes in memory, and
 * can write them to a per-item .cfx file under the reader cache root. getCfxContent and
 * getCfxFilePath share one buffer, so whichever is called first does the download and the other
 * reuses it. getTriggerInfo is a separate plain HTTP GET that returns a response body as bytes.
 */
package com.galvovex.apabi.onlineshop.tianyue;

import com.galvovex.apabi.download.CfxGetter;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.util.DebugLog;
import com.galvovex.apabi.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class TianyueCfxGetter implements CfxGetter {
	/**
	 * Downloaded CFX bytes; null until a fetch succeeds, so a failed fetch is retried on the next
	 * call.
	 */
	private byte[] buffer;
	private String shopName;
	private String cfxUrl;
	private String metaId;
	
	public TianyueCfxGetter(String shopName, String metaId, String cfxUrl) {
		this.shopName = shopName;
		this.cfxUrl = cfxUrl;
		this.metaId = metaId;
	}

	public String getCfxFilePath() {
		if(buffer == null) {
			buffer = getBuffer();
		}
		// Checked again because the download itself can return null, in which case no file is
		// written.
		if(buffer == null) {
			return null;
		} else {
			try {
				String cfxPath = ReaderDataEntry.getInstance().getApabiReaderCacheRoot() + "/" + "cfxFiles";
				File cacheRootPath = new File(cfxPath);
				if(!cacheRootPath.exists()) {
					cacheRootPath.mkdirs();
				}
				// The file name is the metaId after FileUtil.filterInvalidChar, plus a .cfx
				// suffix, so each metaId maps to one cached file that later calls overwrite.
				String fileName = FileUtil.filterInvalidChar(metaId);
				File file = new File(cfxPath + "/" + fileName + ".cfx");
				RandomAccessFile raf = new RandomAccessFile(file, "rw");
				try {
					// Truncate first so that an older, longer file under the same name keeps no
					// trailing bytes past the new content.
					raf.setLength(0);
					raf.write(buffer);
				} finally {
					raf.close();
				}
				return file.getAbsolutePath();
			} catch (IOException e) {
				DebugLog.e(e);
				e.printStackTrace();
				return null;
			}
		}
	}

	public boolean isOnlineShop() {
		return true;
	}

	public String getShopName() {
		return shopName;
	}

	public int getActionType() {
		return 2;
	}

	public byte[] getCfxContent() {
		if(buffer != null) {
			return buffer;
		}
		buffer = getBuffer();
		return buffer;
	}

	public int getFailedReason() {
		return 0;
	}
	
	/**
	 * Wraps cfxUrl in an anonymous Request whose getUrl returns it, and returns whatever
	 * TianyueInteraction.doGet yields for that request.
	 */
	private byte[] getBuffer() {
		TianyueInteraction util = new TianyueInteraction();
		Request request = new Request(null){
			@Override
			public String getUrl() {
				return cfxUrl;
			}
		};
		return util.doGet(request);
	}
	
	public byte[] getTriggerInfo(String urlString) {
		String requestURL = urlString;
		if(requestURL == null) {
			return null;
		}
		HttpURLConnection connection = null;
		InputStream stream = null;
		try {
            URL url = new URL(requestURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);

            // Any status other than 200 skips this block; the finally block closes the connection
            // and the method returns null.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                stream = connection.getInputStream();
                byte[] result = new byte[65536];
                // A single read of up to 65536 bytes; the loop below appends the rest of the body
                // in 1024-byte chunks.
                int read = stream.read(result);
                if(read != 65536) {
                	byte[] tempbuffer = new byte[1024];
                	int len = read;
                	while(len >= 0) {
                		len = stream.read(tempbuffer);
                		// Each chunk is at most 1024 bytes and the array is at least 65536 long,
                		// so one doubling always leaves room for that chunk.
                		if(read + len > result.length) {
                			result = Arrays.copyOf(result, result.length * 2);
                		}
                		for(int i=0; i<len; i++) {
                			result[read + i] = tempbuffer[i];
                		}
                		if(len > 0) {
                			read += len;
                		}
                	}
                }
                if (stream != null) {
                    stream.close();
                }
                connection.disconnect();
                // Trims the array to the bytes actually read; if the first read returns -1 on an
                // empty body, the loop does not run and max(-1, 0) gives an empty array.
                return Arrays.copyOf(result, Math.max(read, 0));
            }
        } catch (IOException e) {
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
		return null;
	}
}
