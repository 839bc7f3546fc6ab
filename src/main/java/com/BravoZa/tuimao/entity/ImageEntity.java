/*
 * Describes one image by its file name, local path and remote URL, with a flag for whether it is
 * selected.
 */
package com.BravoZa.tuimao.entity;

public class ImageEntity {

	public String fileName;
	public String nativePath;
	public String httpUrl;
	public boolean selected;

}
