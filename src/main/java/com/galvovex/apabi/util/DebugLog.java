/*
 * Appends diagnostic text and exception stack traces to one log file at the path held in the
 * public static field, creating that file with a bilingual header on first write. Strings go
 * straight to the file through e(String), or they collect in a shared in-memory buffer through
 * append and are written in one go by flush. The size check and delete methods let callers drop
 * the file once it reaches the limit, and the next write then recreates it with a fresh header.
 */
package com.galvovex.apabi.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * 日志输出帮助类。
 * <p>它至少提供两种功能：(1) 将程序运行时所出现的异常完整地记录到本地SD卡临时文件中,以备开发者或技术支持人员参考分析用。(2) 输出打印一些参数，如：字节数组
 * <p>for example:如果一个异常不是由程序自身引起的，只是context或者是输入流出错，都会使程序退出，在一些系统上调试的时候，不会打印log，
 * 所以为了可以让错误有迹可寻，尽量在java中的异常捕获中，都用这个函数来代替打印stack trace的具体做法。 日志存放的路径为本文件类中的声明的变量path值,
 * 调用方法如：
 * <p>Exception e;
 * <p>try { 语句很可能出现的异常 } 
 * <p>catch( e) { DebugLog.e(e);}
 */
public class DebugLog {

	// 缓冲区初始长度
	private static final int BUFFER_LEN = 1024;
	// 日志文件路径
	public static String path = "/sdcard/ApabiReader/log.txt";
	private static String EMAIL_ADDRESS_FOR_FEEDBACK = "feedback@mail.example";
	// 日志文件最大长度，单位：字节
	private static final int MAX_LOG_FILE_LEN = 524288;

	/**
	 * Shared by append, flush and cleanBuffer without locking; flush and cleanBuffer replace it
	 * with a new builder rather than clearing it.
	 */
	public static StringBuilder buffer = new StringBuilder(BUFFER_LEN);

	/**
	 * 判断报错日志是否过大。 
	 */
	public static boolean isLogTooLarge() {
		File file = new File(path);
		if (!file.exists())
			return false;
		// A file of exactly 524288 bytes already counts as too large.
		return file.length() >= MAX_LOG_FILE_LEN;
	}

	/**
	 * 删除日志。
	 */
	public static void deleteLogFile() {
		File file = new File(path);
		if (!file.exists())
			return;
		file.delete();
	}

	/**
	 * 日志文件过大时，删除日志文件。
	 */
	public static void deleteLogFileIfTooLarge() {
		if (!isLogTooLarge())
			return;
		deleteLogFile();
	}

	/**
	 * 判断日志文件是否存在。
	 * @return 存在返回true; 否则返回false。
	 */
	public static boolean isLogFileExists() {
		File file = new File(path);
		return file.exists();
	}

	public static boolean e(String s) {
		// Each call writes one line; the file is opened in append mode and closed again every
		// time, so nothing stays open between calls.
		s += '\n';
		createFileIfNeed();
		try {
			FileWriter fw = new FileWriter(path, true);
			try {
				fw.append(s);
			} finally {
				fw.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 向缓冲区尾部添加字符串。
	 * @param s 期望添加的字符串。 
	 * @return 永远返回true。 
	 */
	public static boolean append(String s) {
		// The newline goes before the text, so after append("a") and append("b") the buffer holds
		// "\na\nb" and a flush writes a leading line break.
		buffer.append('\n');
		buffer.append(s);
		return true;
	}

	public static void cleanBuffer() {
		buffer = new StringBuilder(BUFFER_LEN);
	}

	/**
	 * 将缓冲区内容加入到文件尾部,然后清空缓冲区。
	 * @return 成功或者缓冲区没有数据返回true;失败返回false。
	 */
	public static boolean flush() {
		if (buffer.length() == 0)
			return true;
		createFileIfNeed();
		try {
			FileWriter fw = new FileWriter(path, true);
			try {
				fw.append(buffer.toString());
			} finally {
				fw.close();
			}
			// The buffer is replaced only after a successful write, so on failure its contents
			// remain for the next flush.
			buffer = new StringBuilder(BUFFER_LEN);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/** 若需要则创建文件，在log.txt开头写入缺省信息。 */
	private static boolean createFileIfNeed()
	{
		File file = new File(path);
		if (!file.exists()) {
			try {
			    // The header is written only when this call creates the file; an existing file
			    // gets none, however short it is.
			    if (file.createNewFile()){
                    try {
					    FileWriter fw = new FileWriter(path, true);
					    StringBuilder header = new StringBuilder(BUFFER_LEN);
					    header.append("\tApabi Reader错误日志\n");
					    header.append("\tApabi Reader Error Log\n");
					    header.append("请将日志发往电子邮箱："); header.append(EMAIL_ADDRESS_FOR_FEEDBACK); header.append("，以便我们为您解决问题，提高产品质量\n。");
					    header.append("此日志文件变得大于0.5M时，会被程序自动清理。\n");
					    header.append("Please send this log file to Email : ");header.append(EMAIL_ADDRESS_FOR_FEEDBACK);header.append(", we will fix the problems as soon as possible.\n");
					    header.append("This file will get deleted when it is bigger than 0.5M.\n\n");
					    try {
					        fw.write(header.toString());
					    } finally {
					        fw.close();
					    }
				    } catch (IOException e) {
					    e.printStackTrace();
					    return false;
				    }
			    } else {
                    return false;
                }
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	public synchronized static boolean e(Exception e) {
		if (e == null)
			return false;
		createFileIfNeed();
		FileWriter fw = null;
		try {
			fw = new FileWriter(path, true);
		} catch (IOException e2) {
			e2.printStackTrace();
			return false;
		}
		if (fw == null) {
			return false;
		}
		// With autoflush on, each stack trace line is pushed to the file, and closing the
		// PrintWriter also closes the underlying FileWriter.
		PrintWriter pw = new PrintWriter(fw, true);
		e.printStackTrace(pw);
		pw.close();
		return true;
	}

	/**
	 * 以十六进制字符的形式返回字节数组的值。调用方法：DebugLog.getRepresentationBytes(byte [])。注意对于一个十六进制字符，占用一个字节。单个字节数据之间用空格分开
	 * 
	 * @param buf
	 *            byte[]字节数组
	 * @return String 字节数组的字符描述
	 */
	public static String getRepresentationBytes(byte[] buf) {
		if (buf == null || buf.length == 0)
			return "";
		StringBuilder builder = new StringBuilder(128);
		int n = buf.length;
		for (int i = 0; i < n; i++) {
			// A negative byte widens with its sign, so -128 becomes "ffffff80" and only the last
			// two digits "80" are kept, while 10 becomes "a" and is padded to "0A".
			Integer tmp = (int) buf[i];
			String hexString = Integer.toHexString(tmp);
			int length = hexString.length();
			if (length == 0)
				builder.append("00");
			else if (length == 1) {
				builder.append("0");
				builder.append(hexString.toUpperCase().charAt(0));
			} else if (length == 2) {
				hexString = hexString.toUpperCase();
				builder.append(hexString);
			} else {
				builder.append(hexString.substring(length - 2).toUpperCase());
			}
			builder.append(" ");
		}
		// Drops the space left after the last byte, so {1, -1} yields "01 FF".
		builder.deleteCharAt(builder.length() - 1);
		return builder.toString();
	}

}
