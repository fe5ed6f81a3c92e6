/*
 * Packs a folder tree into one zip file, and unpacks a zip file into a folder. ZipFolder opens the
 * output stream and hands it to zipFiles, which walks the tree depth first and writes one entry
 * per folder and one per file. upZipFile reads the entries in archive order and recreates each one
 * under the target folder.
 */
package com.norvidor.remotecontrol.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUnit {

	/**
	 * Zips a folder with everything in it. Entry names start with the folder's own name, so
	 * "/x/SharedData" unzips into "SharedData/..." under the target folder.
	 */
	public static void ZipFolder(String srcFilePath, String zipFilePath) throws IOException {
		File src = new File(srcFilePath);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFilePath));
		try {
			zipFiles(src, src.getName(), out);
		} finally {
			out.close();
		}
	}

	/**
	 * Writes file under the given entry name. A folder's children get that name plus "/" plus
	 * their own name, so paths inside the zip always use forward slashes.
	 */
	private static void zipFiles(File file, String name, ZipOutputStream out) throws IOException {
		if (file.isDirectory()) {
			// The trailing slash marks a folder entry, so even an empty folder survives the round
			// trip.
			out.putNextEntry(new ZipEntry(name + "/"));
			out.closeEntry();
			File[] files = file.listFiles();
			if (files != null) {
				for (File child : files) {
					zipFiles(child, name + "/" + child.getName(), out);
				}
			}
		} else {
			out.putNextEntry(new ZipEntry(name));
			InputStream in = new FileInputStream(file);
			try {
				// FileUtils.copy closes neither stream, so the zip stream stays open for the next
				// entry.
				FileUtils.copy(in, out);
			} finally {
				in.close();
			}
			out.closeEntry();
		}
	}

	/**
	 * Unzips every entry into the folder, replacing files of the same name.
	 */
	public static void upZipFile(String zipFilePath, String folderPath) throws IOException {
		ZipFile zipFile = new ZipFile(zipFilePath);
		try {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(folderPath, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Parent folders are made here too, because a file entry can come without its
				// folder entry or before it.
				target.getParentFile().mkdirs();
				InputStream in = zipFile.getInputStream(entry);
				try {
					OutputStream out = new FileOutputStream(target);
					try {
						FileUtils.copy(in, out);
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
			}
		} finally {
			zipFile.close();
		}
	}
}
