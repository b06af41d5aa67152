/*
 * Describes one friend entry as eight string fields that are set and read unchanged, with Jackson
 * skipping unknown keys, so nothing is parsed or checked here.
 */
package cn.prinovia.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 好友实体
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class FriendsModel implements Serializable{

	private String user_id;
	private String user_name;
	private String avatar;
	private String gender;
	private String slogan;
	/**
	 * Distance and coordinates are text, so a caller doing map or distance math must parse them.
	 * Double.parseDouble throws NullPointerException when an absent key left the field null, and
	 * NumberFormatException on non-numeric text.
	 */
	private String distance;
	private String longitude;
	private String latitude;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getSlogan() {
		return slogan;
	}

	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
}
