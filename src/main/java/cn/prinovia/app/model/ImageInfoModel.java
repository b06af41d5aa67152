/*
 * Mutable holder of an image's index, url and size; the no-argument constructor leaves url null
 * and the numbers at zero.
 */
package cn.prinovia.app.model;

import java.io.Serializable;

/**
 * 图片信息
 */
public class ImageInfoModel implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public int index;
	public String url;
	public float height;
	public float width;
	
	public ImageInfoModel(){
		
	}
	
	public ImageInfoModel(String url){
		this.url = url;
	}
	
	@Override
	public String toString() {
		// For example, index 2, url "a.png", height 100 and width 50 print as
		// "ImageUploadSuccessMessage [index=2, pic_url=a.png, pic_height=100.0, pic_width=50.0]".
		return "ImageUploadSuccessMessage [index=" + index + ", pic_url="
				+ url + ", pic_height=" + height
				+ ", pic_width=" + width + "]";
	}
}
