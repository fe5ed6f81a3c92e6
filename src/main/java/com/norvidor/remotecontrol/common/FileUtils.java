package com.norvidor.remotecontrol.common;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

	/**
	 * Writes the text as UTF-8, replacing the file. An error is only printed.
	 */
	public static void saveStringToFile(String content, String fileName) {
		saveBytesToFile(content.getBytes(StandardCharsets.UTF_8), new File(fileName));
	}

	/**
	 * The file's UTF-8 text, or null when it cannot be read.
	 */
	public static String getStringByFile(String path) {
		byte[] data = readFile(new File(path));
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	/**
	 * Writes the bytes, creating missing folders. An error is only printed.
	 */
	public static void saveBytesToFile(byte[] data, File file) {
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void saveBytesToFile(byte[] data, String folder, String fileName) {
		saveBytesToFile(data, new File(folder, fileName));
	}

	/**
	 * An infrared code file as hex text, or null when it cannot be read.
	 */
	public static String getCodeByFilePath(String path) {
		byte[] data = readFile(new File(path));
		if (data == null) {
			return null;
		}
		StringBuilder code = new StringBuilder();
		for (byte b : data) {
			String hex = Integer.toHexString(b & 0xFF);
			if (hex.length() == 1) {
				code.append('0');
			}
			code.append(hex);
		}
		return code.toString();
	}

	/**
	 * Hex text to bytes, two digits a byte, e.g. "0aff" gives {10, -1}.
	 */
	public static byte[] stringToByte(String hex) {
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return data;
	}

	/**
	 * Saves the bitmap as PNG. An error is only printed.
	 */
	public static void saveBitmapToFile(Bitmap bitmap, String path) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		saveBytesToFile(out.toByteArray(), new File(path));
	}

	/**
	 * Copies one file, creating the destination's folders; a missing source throws.
	 */
	public static void copyFile(File src, File dest) throws IOException {
		File parent = dest.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dest);
			try {
				copy(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Copies a folder with everything in it; a missing source folder copies nothing.
	 */
	public static void copyFileFolder(String src, String dest) throws IOException {
		File[] files = new File(src).listFiles();
		if (files == null) {
			return;
		}
		new File(dest).mkdirs();
		for (File file : files) {
			File target = new File(dest, file.getName());
			if (file.isDirectory()) {
				copyFileFolder(file.getPath(), target.getPath());
			} else {
				copyFile(file, target);
			}
		}
	}

	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static void deleteFile(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	public static boolean checkFileExist(String path) {
		return new File(path).exists();
	}

	/**
	 * The part after the last "/", e.g. "http://host/code/ac_1.bin" gives "ac_1.bin".
	 */
	public static String getFileNameByUrl(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
	}

	private static byte[] readFile(File file) {
		try {
			InputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				copy(in, out);
				return out.toByteArray();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
