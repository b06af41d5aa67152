/*
 * Carries a place picked in the map search: the joined address text, the place title in shop, and
 * its coordinates. AmapAddressList returns it as a Serializable extra.
 */
package cn.prinovia.app.model;

import com.amap.api.services.core.LatLonPoint;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 地图上选出的地址
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class AddressModel implements Serializable{

	private String address;
	private String shop;
	private LatLonPoint llpoint;

	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getShop() {
		return shop;
	}
	public void setShop(String shop) {
		this.shop = shop;
	}
	public LatLonPoint getLlpoint() {
		return llpoint;
	}
	public void setLlpoint(LatLonPoint llpoint) {
		this.llpoint = llpoint;
	}
}
