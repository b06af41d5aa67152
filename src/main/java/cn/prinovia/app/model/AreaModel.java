/*
 * One type serves both provinces and cities, so some of the id and name fields stay unset on any
 * given entry. array nests the same type, forming a group that holds its cities. Jackson fills it
 * from JSON and ignores fields not listed here.
 */
package cn.prinovia.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * 省、市；开通城市的分组带 array
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class AreaModel implements Serializable{

	private String province_id;
	private String province_name;
	private String city_id;
	private String city_name;
	private List<AreaModel> array;

	public String getProvince_id() {
		return province_id;
	}
	public void setProvince_id(String province_id) {
		this.province_id = province_id;
	}
	public String getProvince_name() {
		return province_name;
	}
	public void setProvince_name(String province_name) {
		this.province_name = province_name;
	}
	public String getCity_id() {
		return city_id;
	}
	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}
	public String getCity_name() {
		return city_name;
	}
	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}
	public List<AreaModel> getArray() {
		return array;
	}
	public void setArray(List<AreaModel> array) {
		this.array = array;
	}
}
