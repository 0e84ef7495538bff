/*
 * Pairs a name with a path, while extension and type keep their defaults of an empty string and 0
 * unless they are set directly.
 */
package com.obrevik.android.vo;

public class FileTypeVO {
	public String name = "";
	public String path = "";
	public String extension = "";
	public int type = 0;

	public FileTypeVO(String name, String path){
		this.name = name;
		this.path = path;
	}

}
