/*
 * Holds one nearby technician bound from JSON: ids, distance, gender, coordinates, level,
 * user_diff, and a nested EngineerModel with the profile. Latitude and longitude are text, so they
 * must be parsed into numbers before any map or distance use. Distance comes ready-made from the
 * payload; it is not computed here.
 */
package cn.prinovia.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 附近的技师
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class TechManModel implements Serializable{

	private String id;
	private String user_id;
	private String distance;
	private String gender;
	private String latitude;
	private String longitude;
	private String level;
	private String user_diff;
	/**
	 * Nested object; null when the payload omits it, so check it before reading the profile.
	 */
	private EngineerModel engineer;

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
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getUser_diff() {
		return user_diff;
	}
	public void setUser_diff(String user_diff) {
		this.user_diff = user_diff;
	}
	public EngineerModel getEngineer() {
		return engineer;
	}
	public void setEngineer(EngineerModel engineer) {
		this.engineer = engineer;
	}
}
