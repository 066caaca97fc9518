/*
 * Recursively collects files whose names end with a suffix and contain a keyword,
 * case-insensitively, filtered by a type code ("1" any entry, "2" directories, "3" regular files).
 * Results are appended to the caller's list.
 */
package cn.belbeno.paypos.util;

import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

public class FileUtils {
	
	private static String logDir = "/sdcard/GMYZ/log/";
	private static String driverIniPath="/sdcard/driver.ini";
	
	private static final String externalStoragePath = Environment.getExternalStorageDirectory().toString();

	/**
	 * Matches the current folder first, then recurses into each subfolder, so results come in
	 * depth-first order. The argument order differs from collectFilesInDir, where fileType comes
	 * before suffix.
	 */
	public static List<File> collectFiles(File sourcePath, String keywords, String suffix, String fileType, List<File> files) {
		
		collectFilesInDir(sourcePath, keywords, fileType, suffix, files);
		
		File[] subFiles = sourcePath.listFiles();
		// listFiles returns null for a non-directory or on an I/O error, and the loop then does
		// nothing.
		for (int i = 0; subFiles != null && i < subFiles.length; i++) {
			File currentFile = subFiles[i];
			if (currentFile.isDirectory()) {
				collectFiles(currentFile, keywords, suffix, fileType, files);
			}
		}
		return files;
	}
	
	private static List<File> collectFilesInDir(File dir, String keywords, String fileType, String suffix, List<File> files) {
		
		// 1 2 3
		// 1 = all, 2 = only directories, 3 = all files
		File[] subFiles = dir.listFiles(new FileNameSuffixFilter(suffix));
		for (int i = 0; subFiles != null && i < subFiles.length; i++) {
			File currentFile = subFiles[i];
			if (currentFile.getName().toLowerCase().indexOf(keywords.toLowerCase()) >= 0) {
				if (fileType.equals("1")) {
					files.add(currentFile);
				} else {
					if (currentFile.isDirectory() && fileType.equals("2")) {
						files.add(currentFile);
					} else if (!currentFile.isDirectory() && fileType.equals("3")) {
						files.add(currentFile);
					}
				}
			}
		}
		return files;
	}
	
	static class FileNameSuffixFilter implements FilenameFilter {

		private final String suffix;

		public FileNameSuffixFilter(String suffix) {
			this.suffix = suffix;
		}

		@Override
		public boolean accept(File dir, String name) {
			return name.endsWith(suffix);
		}
	}
}
