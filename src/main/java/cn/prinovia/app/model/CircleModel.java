/*
 * Holds one circle post or reply bound from JSON: the author's id and type, the author's profile
 * as a nested BusinessUser, the text, images, location, time, a reply count and an article_id.
 * Every value except user_info is text, and unknown keys are skipped.
 */
package cn.prinovia.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 圈子帖子及回复
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class CircleModel implements Serializable{

	private String id;
	private String user_id;
	private String user_type;
	/**
	 * Nested BusinessUser read from a JSON object; it is null when the key is missing, so callers
	 * check it before reading its fields.
	 */
	private BusinessUser user_info;
	private String content;
	private String images;
	private String location;
	private String add_time;
	/**
	 * Kept as text, so parse the count before arithmetic; the JSON key uses the same replay
	 * spelling as the field.
	 */
	private String replay_num;
	private String article_id;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getUser_type() {
		return user_type;
	}
	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}
	public BusinessUser getUser_info() {
		return user_info;
	}
	public void setUser_info(BusinessUser user_info) {
		this.user_info = user_info;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getImages() {
		return images;
	}
	public void setImages(String images) {
		this.images = images;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public String getReplay_num() {
		return replay_num;
	}
	public void setReplay_num(String replay_num) {
		this.replay_num = replay_num;
	}
	public String getArticle_id() {
		return article_id;
	}
	public void setArticle_id(String article_id) {
		this.article_id = article_id;
	}
}
