/*
 * Static helpers for zip archives: listing entry names, extracting an archive under a target
 * directory, and writing named files and directories into a new archive. Directory trees are
 * written recursively with entry names relative to a base directory, and extraction records its
 * fraction done in the static progress field.
 */
package com.velritix.basiccore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {
	private static double progress = 0.0D;

	/**
	 * Returns entry names in archive order, or null when the path is not a file, the archive
	 * cannot be read, or it has no entries.
	 */
	public static ArrayList listZipEntries(String path) {
		String normalized = FileHelper.normalizePath(path);
		ArrayList result;
		if (!FileHelper.isFile2(normalized)) {
			result = null;
		} else {
			ArrayList names = new ArrayList();
			result = null;
			try {
				ZipFile zipFile = new ZipFile(normalized);
				Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
				while (zipEntries.hasMoreElements()) {
					names.add(zipEntries.nextElement().getName());
				}
				zipFile.close();
			} catch (Exception e) {
				return result;
			}
			result = names.size() > 0 ? names : null;
		}

		return result;
	}

	private static final void addDirectoryToZip(File directory, File baseDir, ZipOutputStream zipStream) throws IOException {
		// Entry names drop the base path and its separator, so for base /a and directory /a/b/c
		// the entry is b/c/; the trailing slash marks a directory entry.
		ZipEntry dirEntry = new ZipEntry(directory.getPath().substring(baseDir.getPath().length() + 1) + "/");
		zipStream.putNextEntry(dirEntry);
		File[] files = directory.listFiles();
		byte[] buffer = new byte[8192];
		int count = files.length;

		for (int i = 0; i < count; ++i) {
			if (!files[i].isDirectory()) {
				FileInputStream input = new FileInputStream(files[i]);
				try {
				String entryName = files[i].getPath().substring(baseDir.getPath().length() + 1);
				ZipEntry fileEntry = new ZipEntry(entryName);
				zipStream.putNextEntry(fileEntry);

				while (true) {
					int read = input.read(buffer);
					if (-1 == read) {
						break;
					}

					zipStream.write(buffer, 0, read);
				}
				} finally {
				input.close();
				}
			} else {
				// Subdirectories recurse with the same base, so their nesting is kept in the entry
				// names.
				addDirectoryToZip(files[i], baseDir, zipStream);
			}
		}

	}

	/**
	 * Canonical paths resolve .. and symbolic links, so an entry such as ../x that lands outside
	 * targetDir throws instead of being written; targetDir itself is allowed.
	 */
	private static File resolveEntry(File targetDir, String name) throws IOException {
		File outFile = new File(targetDir, name);
		String basePath = targetDir.getCanonicalPath();
		String outPath = outFile.getCanonicalPath();
		// Adding the separator stops a sibling such as /out2 from passing the prefix test for
		// /out.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!outPath.equals(basePath) && !outPath.startsWith(prefix)) {
			throw new IOException("Zip entry outside target directory: " + name);
		}
		return outFile;
	}

	public static final void unzip(String zipPath, String targetPath) throws IOException {
		progress = 0.0D;
		File zipFileRef = new File(FileHelper.normalizePath(zipPath));
		File targetDir = new File(FileHelper.normalizePath(targetPath));
		ZipFile zipFile = new ZipFile(zipFileRef);
		try {
		int total = zipFile.size();
		Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();

		int done = 0;
		while (zipEntries.hasMoreElements()) {
			ZipEntry entry = zipEntries.nextElement();
			// Each entry is checked before anything is created for it, so a name outside the
			// target stops extraction and leaves earlier entries already written.
			File outFile = resolveEntry(targetDir, entry.getName());
			if (!entry.isDirectory()) {
				if (!outFile.getParentFile().exists()) {
					outFile.getParentFile().mkdirs();
				}

				InputStream input = zipFile.getInputStream(entry);
				FileOutputStream fileOutput = new FileOutputStream(outFile);
				try {
				BufferedOutputStream output = new BufferedOutputStream(fileOutput, 8192);
				byte[] buffer = new byte[8192];

				while (true) {
					int read = input.read(buffer);
					if (-1 == read) {
						break;
					}

					output.write(buffer, 0, read);
				}
				input.close();
				output.flush();
				// Syncing forces the file contents to storage before the stream is closed.
				fileOutput.getFD().sync();
				output.close();
				} finally {
				fileOutput.close();
				}
			} else if (!outFile.exists()) {
				outFile.mkdirs();
			}

			++done;
			// With 4 entries, progress reads 0.25, 0.5, 0.75 and then 1.0.
			progress = (double) done / total;
		}
		} finally {
		zipFile.close();
		}
	}

	/**
	 * Adds each non-empty name that exists under baseDirPath and skips missing ones. Files are
	 * stored under the bare name FileHelper.getFileName returns, while directories keep paths
	 * relative to baseDirPath.
	 */
	public static final void zipFiles(String zipPath, String baseDirPath, String[] names) throws IOException {
		File zipFileRef = new File(FileHelper.normalizePath(zipPath));
		File baseDir = new File(FileHelper.normalizePath(baseDirPath));
		byte[] buffer = new byte[8192];
		ZipOutputStream zipStream = new ZipOutputStream(new FileOutputStream(zipFileRef));
		try {
		int count = names.length;

		for (int i = 0; i < count; ++i) {
			if (names[i].length() > 0) {
				File source = new File(FileHelper.normalizePath(baseDirPath + "/" + names[i]));
				if (source.exists()) {
					if (!source.isDirectory()) {
						FileInputStream input = new FileInputStream(source);
						try {
						zipStream.putNextEntry(new ZipEntry(FileHelper.getFileName(names[i])));

						while (true) {
							int read = input.read(buffer);
							if (-1 == read) {
								break;
							}

							zipStream.write(buffer, 0, read);
						}
						} finally {
						input.close();
						}
					} else {
						addDirectoryToZip(source, baseDir, zipStream);
					}
				}
			}
		}

		} finally {
		// Closing in finally writes the archive's central directory even when a source fails
		// partway through.
		zipStream.close();
		}
	}
}
