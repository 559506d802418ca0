/*
 * Writes files under the external storage root. saveFile makes the directory, then an empty file,
 * then copies an InputStream into it, and returns null with the file deleted if any step throws.
 * Every path is rootDir plus the relative dir or path arguments joined by plain concatenation, so
 * callers pass paths without a leading slash.
 */
package com.common.util.io;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileManager {
	
	private String rootDir;
	
	public FileManager(){
		// Ends in a slash so relative paths can follow; path "apk" with name "a.zip" gives rootDir
		// + "apk/a.zip".
		rootDir = Environment.getExternalStorageDirectory() + "/";
	}
	
	// 在sd卡上创建目录
	public File createDirectory(String dir){
		File directory = new File(rootDir + dir + File.separator);
		// mkdirs returns false when the directory already exists; the File is returned either way.
		System.out.println(directory.mkdirs());
		return directory;
	}
	
	// 在sd卡上创建文件
	public File createFile(String name, String path) throws IOException{
		File file = new File(rootDir + path + File.separator + name);
		// createNewFile leaves an existing file as it is and throws IOException when the parent
		// directory is missing, which is why saveFile creates the directory first.
		file.createNewFile();
		return file;
	}
	
	// 将输入流存放到sd卡上
	public File saveFile(String path, String name, InputStream input){
		File file = null;
		OutputStream output = null;
		try {
			createDirectory(path);
			file = createFile(name, path);
			output = new FileOutputStream(file);
			byte buffer[] = new byte[4 * 1024];
			while (true) {
				// read returns -1 only at end of stream; writing just count bytes matters because
				// the last chunk usually fills the 4 KB buffer only partly.
				int count = input.read(buffer);
				if (count == -1) {
					break;
				}
				output.write(buffer, 0, count);
			}
			output.flush();
		} catch (Exception ex) {
			ex.printStackTrace();
			if (file != null) {
				file.delete();	// 不留下残缺的文件
			}
			file = null;
		} finally {
			try {
				output.close();
			} catch (Exception ex1) {
				ex1.printStackTrace();
			}
		}
		return file;
	}
	
	// 检查文件是否存在
	public boolean fileExists(String fileName, String path){
		return new File(rootDir + path + File.separator + fileName).exists();
	}
	
}
