/*
 * Groups car models under a title. Jackson fills level_2 from a JSON array of objects, binding
 * each one into a CarModel, and leaves the list null if the key is absent.
 */
package cn.prinovia.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * 车系
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class NextCarModel implements Serializable{

	private String title;
	private List<CarModel> level_2;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public List<CarModel> getLevel_2() {
		return level_2;
	}
	public void setLevel_2(List<CarModel> level_2) {
		this.level_2 = level_2;
	}
}
