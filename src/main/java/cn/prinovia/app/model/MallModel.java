/*
 * Holds a gift or an exchange record bound from JSON: the record id, the gift id and title, an
 * image, a price, a gift_number, a description, a time and a status. One class serves both uses,
 * so a caller must not assume every field is filled. Keys missing from the JSON leave their fields
 * null, and extra keys are ignored.
 */
package cn.prinovia.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 商城礼品、兑换记录
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class MallModel implements Serializable{

	private String id;
	private String gift_id;
	private String gift_title;
	private String image;
	/**
	 * Price is text; parse it before any arithmetic or comparison.
	 */
	private String price;
	private String gift_number;
	private String description;
	private String add_time;
	private String status;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getGift_id() {
		return gift_id;
	}
	public void setGift_id(String gift_id) {
		this.gift_id = gift_id;
	}
	public String getGift_title() {
		return gift_title;
	}
	public void setGift_title(String gift_title) {
		this.gift_title = gift_title;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getGift_number() {
		return gift_number;
	}
	public void setGift_number(String gift_number) {
		this.gift_number = gift_number;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
