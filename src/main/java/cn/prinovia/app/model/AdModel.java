/*
 * Holds the image, link and title of a splash ad as Jackson reads it, skipping unknown fields.
 * Being Serializable lets it be passed as an intent extra.
 */
package cn.prinovia.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 闪屏广告
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class AdModel implements Serializable{

	private String image;
	private String url;
	private String title;

	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
