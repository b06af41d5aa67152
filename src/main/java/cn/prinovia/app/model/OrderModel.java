/*
 * Holds one order bound from JSON. It has ids for the order, user, technician, service and any
 * coupon, along with service details, prices, contact and vehicle data, times, a status and a
 * nested OrderLogModel. Every value except order_log is text, so money, status and times must be
 * parsed by whoever reads them. Unknown keys are skipped, and absent keys leave their fields null.
 */
package cn.prinovia.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 订单
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class OrderModel implements Serializable{

	private String id;
	private String order_sn;
	private String user_id;
	private String engineer_id;
	private String service_id;
	private String service_name;
	private String service_type;
	private String title;
	/**
	 * Named image_1, the same name TechServeModel uses for its picture, so one JSON key fills
	 * either class.
	 */
	private String image_1;
	/**
	 * price and total_price are separate fields; nothing here derives one from the other or from
	 * coupon_id.
	 */
	private String price;
	private String total_price;
	private String coupon_id;
	private String order_type;
	private String address;
	private String phone;
	private String order_name;
	private String vehicle_name;
	private String color;
	/**
	 * service_time and order_time are both text, and comparing them as strings orders them
	 * correctly only when both use the same fixed-width format.
	 */
	private String service_time;
	private String order_time;
	private String status;
	/**
	 * The order also has its own appraise field, declared just below; the two are independent, and
	 * setting one leaves the other unchanged.
	 */
	private OrderLogModel order_log;
	private String appraise;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getOrder_sn() {
		return order_sn;
	}
	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getEngineer_id() {
		return engineer_id;
	}
	public void setEngineer_id(String engineer_id) {
		this.engineer_id = engineer_id;
	}
	public String getService_id() {
		return service_id;
	}
	public void setService_id(String service_id) {
		this.service_id = service_id;
	}
	public String getService_name() {
		return service_name;
	}
	public void setService_name(String service_name) {
		this.service_name = service_name;
	}
	public String getService_type() {
		return service_type;
	}
	public void setService_type(String service_type) {
		this.service_type = service_type;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getImage_1() {
		return image_1;
	}
	public void setImage_1(String image_1) {
		this.image_1 = image_1;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getTotal_price() {
		return total_price;
	}
	public void setTotal_price(String total_price) {
		this.total_price = total_price;
	}
	public String getCoupon_id() {
		return coupon_id;
	}
	public void setCoupon_id(String coupon_id) {
		this.coupon_id = coupon_id;
	}
	public String getOrder_type() {
		return order_type;
	}
	public void setOrder_type(String order_type) {
		this.order_type = order_type;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getOrder_name() {
		return order_name;
	}
	public void setOrder_name(String order_name) {
		this.order_name = order_name;
	}
	public String getVehicle_name() {
		return vehicle_name;
	}
	public void setVehicle_name(String vehicle_name) {
		this.vehicle_name = vehicle_name;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public String getService_time() {
		return service_time;
	}
	public void setService_time(String service_time) {
		this.service_time = service_time;
	}
	public String getOrder_time() {
		return order_time;
	}
	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public OrderLogModel getOrder_log() {
		return order_log;
	}
	public void setOrder_log(OrderLogModel order_log) {
		this.order_log = order_log;
	}
	public String getAppraise() {
		return appraise;
	}
	public void setAppraise(String appraise) {
		this.appraise = appraise;
	}
}
