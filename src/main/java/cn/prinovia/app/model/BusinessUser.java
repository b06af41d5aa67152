/*
 * Holds one user as shown beside a post or question: plain text fields plus a nested
 * CertificateModel, each with a getter and a setter. Jackson binds JSON keys to the
 * underscore-named accessors, so setUser_name fills the key user_name. Because ignoreUnknown is
 * set, a payload can carry extra keys without failing the read. The class is Serializable, so
 * every field type must stay serializable for Java serialization to succeed.
 */
package cn.prinovia.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 帖子、问答里的用户
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class BusinessUser implements Serializable{

	private String id;
	private String user_name;
	private String user_type;
	private String user_diff;
	private String gender;
	private String avatar;
	private String personal_photo;
	private String slogan;
	private String level;
	/**
	 * Nested object rather than text: bound from a JSON object shaped like CertificateModel, and
	 * left null when the key is absent.
	 */
	private CertificateModel signed_info;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getUser_type() {
		return user_type;
	}
	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}
	public String getUser_diff() {
		return user_diff;
	}
	public void setUser_diff(String user_diff) {
		this.user_diff = user_diff;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getPersonal_photo() {
		return personal_photo;
	}
	public void setPersonal_photo(String personal_photo) {
		this.personal_photo = personal_photo;
	}
	public String getSlogan() {
		return slogan;
	}
	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public CertificateModel getSigned_info() {
		return signed_info;
	}
	public void setSigned_info(CertificateModel signed_info) {
		this.signed_info = signed_info;
	}
}
