/*
 * Holds one service a technician offers, bound from JSON: ids, title, price, image, detail, type,
 * two flags for in-store service and home visits, shop name and address, an order count, a
 * distance, and a list of supported vehicles. Every value except vehicle_support is text; unknown
 * keys are ignored, and absent keys stay null.
 */
package cn.prinovia.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * 技师服务
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class TechServeModel implements Serializable{

	private String id;
	private String user_id;
	private String title;
	private String price;
	private String image_1;
	private String detail;
	private String service_type;
	/**
	 * istostore and isvisit are flags stored as strings, so a reader compares text instead of
	 * testing a boolean. A service may set both, one or neither, and nothing here enforces a
	 * choice.
	 */
	private String istostore;
	private String isvisit;
	private String shop_name;
	private String shop_address;
	/**
	 * A count kept as text; parse it before sorting or comparing by it.
	 */
	private String order_number;
	private String distance;
	/**
	 * Bound from a JSON array of strings; null, not empty, when the key is missing.
	 */
	private List<String> vehicle_support;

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
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getImage_1() {
		return image_1;
	}
	public void setImage_1(String image_1) {
		this.image_1 = image_1;
	}
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public String getService_type() {
		return service_type;
	}
	public void setService_type(String service_type) {
		this.service_type = service_type;
	}
	public String getIstostore() {
		return istostore;
	}
	public void setIstostore(String istostore) {
		this.istostore = istostore;
	}
	public String getIsvisit() {
		return isvisit;
	}
	public void setIsvisit(String isvisit) {
		this.isvisit = isvisit;
	}
	public String getShop_name() {
		return shop_name;
	}
	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}
	public String getShop_address() {
		return shop_address;
	}
	public void setShop_address(String shop_address) {
		this.shop_address = shop_address;
	}
	public String getOrder_number() {
		return order_number;
	}
	public void setOrder_number(String order_number) {
		this.order_number = order_number;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public List<String> getVehicle_support() {
		return vehicle_support;
	}
	public void setVehicle_support(List<String> vehicle_support) {
		this.vehicle_support = vehicle_support;
	}
}
