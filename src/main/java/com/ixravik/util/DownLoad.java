package com.ixravik.util;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载文件，通过 handler 报告：4 进度（arg1 为百分比），21 下载完成，110 网络错误
 */
public class DownLoad {
	private Handler handler;
	private String fileDir;
	private String fileName;
	private int poolSize = 1;
	private DownLoadTask downLoadTask = null;

	public DownLoad(Handler handler) {
		this.handler = handler;
	}

	public void setFileDir(String fileDir) {
		this.fileDir = fileDir;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setPoolSize(int poolSize) {
		this.poolSize = poolSize;
	}

	public DownLoadTask getDownLoadTask() {
		return downLoadTask;
	}

	public void downLoad(String url) {
		downLoadTask = new DownLoadTask(url, new File(fileDir, fileName));
		ExecutorService pool = Executors.newFixedThreadPool(poolSize);
		pool.execute(downLoadTask);
		pool.shutdown();
	}

	private void send(int what, int arg1) {
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		handler.sendMessage(msg);
	}

	public class DownLoadTask implements Runnable {
		private String url;
		private File file;
		/** false 时停止下载 */
		private volatile boolean isRun = true;

		DownLoadTask(String url, File file) {
			this.url = url;
			this.file = file;
		}

		public void setBoolean(boolean isRun) {
			this.isRun = isRun;
		}

		@Override
		public void run() {
			try {
				file.getParentFile().mkdirs();
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new java.io.IOException("HTTP " + conn.getResponseCode());
				}
				long total = conn.getContentLength();
				try {
					InputStream in = conn.getInputStream();
					try {
						OutputStream out = new FileOutputStream(file);
						try {
							byte[] buffer = new byte[4096];
							long done = 0;
							int percent = -1;
							int len;
							while (isRun && (len = in.read(buffer)) != -1) {
								out.write(buffer, 0, len);
								done += len;
								if (total > 0 && done * 100 / total != percent) {
									percent = (int) (done * 100 / total);
									send(4, percent);
								}
							}
						} finally {
							out.close();
						}
					} finally {
						in.close();
					}
				} finally {
					conn.disconnect();
				}
				if (!isRun) {
					file.delete();
					return;
				}
				send(21, 100);
			} catch (Exception e) {
				e.printStackTrace();
				file.delete();
				send(110, 0);
			}
		}
	}
}
