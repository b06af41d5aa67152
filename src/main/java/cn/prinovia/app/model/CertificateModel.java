/*
 * Holds a certificate record bound from JSON. It covers both kinds named in its class comment:
 * vehicle fields (model id and name, code, logo, driving permit, photo) and work fields (company,
 * position, title, employee card and certificate images, about, start time). Identity fields such
 * as real name and id card sit beside them. BusinessUser and User nest it as signed_info. All
 * values are text, keys the class lacks are ignored, and keys missing from the JSON leave their
 * fields null, so a record of one kind usually has the other kind's fields empty.
 */
package cn.prinovia.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 认证信息（车主、技师）
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class CertificateModel implements Serializable{

	private String id;
	private String user_id;
	private String phone;
	/**
	 * vehicle_model_id and vehicle_model are separate fields, so an id and its display text are
	 * set independently; nothing here keeps them consistent.
	 */
	private String vehicle_model_id;
	private String vehicle_model;
	private String vehicle_code;
	private String vehicle_logo;
	/**
	 * These image fields hold strings, not image data; what the string points to is decided by
	 * whoever fills or reads it.
	 */
	private String driving_permit;
	private String vehicle_photo;
	private String real_name;
	private String id_card;
	private String personal_photo;
	private String company;
	private String position;
	private String title;
	private String employee_card_image;
	private String certificates_image;
	private String about;
	/**
	 * Kept as text, so any date comparison or arithmetic needs parsing by the caller first.
	 */
	private String start_time;
	/**
	 * BusinessUser and User also have a level field; the three are separate copies, and nothing in
	 * these classes keeps them in step.
	 */
	private String level;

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
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getVehicle_model_id() {
		return vehicle_model_id;
	}
	public void setVehicle_model_id(String vehicle_model_id) {
		this.vehicle_model_id = vehicle_model_id;
	}
	public String getVehicle_model() {
		return vehicle_model;
	}
	public void setVehicle_model(String vehicle_model) {
		this.vehicle_model = vehicle_model;
	}
	public String getVehicle_code() {
		return vehicle_code;
	}
	public void setVehicle_code(String vehicle_code) {
		this.vehicle_code = vehicle_code;
	}
	public String getVehicle_logo() {
		return vehicle_logo;
	}
	public void setVehicle_logo(String vehicle_logo) {
		this.vehicle_logo = vehicle_logo;
	}
	public String getDriving_permit() {
		return driving_permit;
	}
	public void setDriving_permit(String driving_permit) {
		this.driving_permit = driving_permit;
	}
	public String getVehicle_photo() {
		return vehicle_photo;
	}
	public void setVehicle_photo(String vehicle_photo) {
		this.vehicle_photo = vehicle_photo;
	}
	public String getReal_name() {
		return real_name;
	}
	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}
	public String getId_card() {
		return id_card;
	}
	public void setId_card(String id_card) {
		this.id_card = id_card;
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
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getEmployee_card_image() {
		return employee_card_image;
	}
	public void setEmployee_card_image(String employee_card_image) {
		this.employee_card_image = employee_card_image;
	}
	public String getCertificates_image() {
		return certificates_image;
	}
	public void setCertificates_image(String certificates_image) {
		this.certificates_image = certificates_image;
	}
	public String getAbout() {
		return about;
	}
	public void setAbout(String about) {
		this.about = about;
	}
	public String getStart_time() {
		return start_time;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
}
