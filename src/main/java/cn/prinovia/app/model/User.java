/*
 * Holds the signed-in user's account data bound from JSON and keeps one shared copy for the
 * process. The shared object is never replaced. Instead, updateData copies every instance field
 * into it by reflection from a freshly parsed User, and clear does the same from a blank User. As
 * a result, any reference held elsewhere keeps seeing current data. Unknown keys are skipped when
 * reading.
 */
package cn.prinovia.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 登录的用户
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class User implements Serializable{

	private String id;
	private String user_name;
	private String phone;
	private String reg_time;
	private String user_type;
	private String avatar;
	private String gender;
	private String slogan;
	private String email;
	private String audit_status;
	private String user_diff;
	private String level;
	private String city_id;
	private String longitude;
	private String latitude;
	private String coins;
	private String charges;
	private String province_name;
	private String city_name;
	private CertificateModel signed_info;

	/**
	 * Created eagerly when the class loads; it is not final, but nothing in this class reassigns
	 * it.
	 */
	private static User instance = new User();

	/**
	 * The logged-in user of this process. Always the same object: login fills it with updateData,
	 * logout empties it with clear.
	 */
	public static User getInstance() {
		return instance;
	}

	/**
	 * Copies each non-static field of user into this object as a shallow copy, so signed_info ends
	 * up as the very same CertificateModel object as in user. Static fields are skipped, so
	 * instance itself is never overwritten. The fields are private, yet reading them works without
	 * setAccessible, because the reflective access is made from inside User. Passing null throws
	 * NullPointerException from field.get.
	 */
	public void updateData(User user) {
		for (java.lang.reflect.Field field : User.class.getDeclaredFields()) {
			if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
				try {
					field.set(this, field.get(user));
				} catch (IllegalAccessException e) {
					// Wrapped in an unchecked exception so callers of updateData and clear need no
					// catch.
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/**
	 * A new User has every field null, so this nulls each instance field of this object, including
	 * signed_info.
	 */
	public void clear() {
		updateData(new User());
	}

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
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getReg_time() {
		return reg_time;
	}
	public void setReg_time(String reg_time) {
		this.reg_time = reg_time;
	}
	public String getUser_type() {
		return user_type;
	}
	public void setUser_type(String user_type) {
		this.user_type = user_type;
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
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getAudit_status() {
		return audit_status;
	}
	public void setAudit_status(String audit_status) {
		this.audit_status = audit_status;
	}
	public String getUser_diff() {
		return user_diff;
	}
	public void setUser_diff(String user_diff) {
		this.user_diff = user_diff;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getCity_id() {
		return city_id;
	}
	public void setCity_id(String city_id) {
		this.city_id = city_id;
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
	public String getCoins() {
		return coins;
	}
	public void setCoins(String coins) {
		this.coins = coins;
	}
	/**
	 * No setter exists: outside this class, province_name and city_name change only through
	 * updateData or clear, which copy them along with the other fields.
	 */
	public String getProvince_name() {
		return province_name;
	}

	public String getCity_name() {
		return city_name;
	}

	public String getCharges() {
		return charges;
	}
	public void setCharges(String charges) {
		this.charges = charges;
	}
	public CertificateModel getSigned_info() {
		return signed_info;
	}
	public void setSigned_info(CertificateModel signed_info) {
		this.signed_info = signed_info;
	}
}
