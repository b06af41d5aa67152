/*
 * Holds one news item bound from JSON: id, title, content, image and add_time, all as text.
 * Unknown keys are skipped instead of failing the read. Absent keys leave their fields null, so a
 * screen should not assume content or image is present.
 */
package cn.prinovia.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 资讯
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class NewsModel implements Serializable{

	private String id;
	private String title;
	private String content;
	private String image;
	private String add_time;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
}
