/*
 * Unpacks a zip archive from a file path into an output directory and recreates the folders its
 * entries name. The constructor creates the output directory. extract then streams the entries one
 * at a time and skips any whose name resolves outside that directory. Paths are joined by plain
 * concatenation, so outputDir is expected to end with a separator.
 */
package com.TalviMex.android.BetterThink.test_platform;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {
	private String zipPath;
	private String outputDir;
	/**
	 * Holds the '/'-separated segments of the entry being extracted and is overwritten for each
	 * entry.
	 */
	String entry[];

	public ZipExtractor(String  zipPath,String outputDir){
		this.zipPath = zipPath;
		this.outputDir = outputDir;
		ensureDirectory(outputDir);

	}

	/**
	 * Compares canonical paths, so a name with '..' is judged by where it actually resolves. The
	 * target must equal the base or start with the base plus a separator.
	 */
	private boolean isInsideOutputDir(String name) throws IOException {
		String base = new File(outputDir).getCanonicalPath();
		String target = new File(outputDir + name).getCanonicalPath();
		return target.equals(base) || target.startsWith(base + File.separator);
	}

	private static void ensureDirectory(String path) {
		File file = new File(path);
		if (!file.isDirectory()) {
			file.mkdirs();
		}
	}

	public void extract(){
		try {
			FileInputStream fis       = new FileInputStream(zipPath);
			BufferedInputStream bis   = new BufferedInputStream(fis);
			ZipEntry entry            = null;
			ZipInputStream zis        = new ZipInputStream(bis);

			while((entry = zis.getNextEntry()) != null) {
				if (!isInsideOutputDir(entry.getName())) continue;
				this.entry = entry.getName().split("/");
				// create every parent folder of the entry
				String parentPath = outputDir;
				// For the entry 'img/q1/a.png' the segments are img, q1 and a.png, and this loop
				// creates outputDir+'img/' and then outputDir+'img/q1/'; the last segment is the
				// file itself.
				for(int i=0;i<this.entry.length-1;i++){
					parentPath += this.entry[i] + "/";
					ensureDirectory(parentPath);
				}
				if (entry.isDirectory()) continue;

				// write the files to the disk
				FileOutputStream fos = new FileOutputStream(outputDir + entry.getName());
				byte[] buffer        = new byte[2048];
				BufferedOutputStream bos = new BufferedOutputStream(fos, buffer.length);

				int size = 0;
				while ((size = zis.read(buffer, 0, buffer.length)) != -1) {
					bos.write(buffer, 0, size);
				}
				bos.flush();
				bos.close();
			}
			fis.close();
			bis.close();
			zis.close();
			zis.close();

		}catch (Exception e ) {
			e.printStackTrace();
		}
	}


}
