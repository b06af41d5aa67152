/*
 * Holds a technician's profile bound from JSON: record id and user id, real name, photo, company,
 * title, position, about text, level and start time. It carries the work half of
 * CertificateModel's fields, with no vehicle or id-card data, and TechManModel nests it as
 * engineer. All values are text, and unknown keys are skipped.
 */
package cn.prinovia.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 技师
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class EngineerModel implements Serializable{

	private String id;
	private String user_id;
	private String real_name;
	private String personal_photo;
	private String company;
	private String title;
	private String position;
	private String about;
	private String level;
	/**
	 * Text, not a date type; parse it before comparing times.
	 */
	private String start_time;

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
	public String getReal_name() {
		return real_name;
	}
	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}
	public String getPersonal_photo() {
		return personal_photo;
	}
	public void setPersonal_photo(String personal_photo) {
		this.personal_photo = personal_photo;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public String getAbout() {
		return about;
	}
	public void setAbout(String about) {
		this.about = about;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getStart_time() {
		return start_time;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
}
