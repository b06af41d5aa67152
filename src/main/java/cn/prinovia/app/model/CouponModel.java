/*
 * Holds one voucher bound from JSON: its own id, a separate coupon_id, a name, a value and a
 * status, all as text. Because value arrives as a string, a caller parses it before comparing it
 * or subtracting it from a price. Extra keys in the payload are ignored.
 */
package cn.prinovia.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 代金券
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class CouponModel implements Serializable{

	private String id;
	private String coupon_id;
	private String name;
	private String value;
	private String status;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCoupon_id() {
		return coupon_id;
	}
	public void setCoupon_id(String coupon_id) {
		this.coupon_id = coupon_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
