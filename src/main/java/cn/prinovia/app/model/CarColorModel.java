/*
 * Holds one body-colour entry as string fields plus a string array, all stored and returned as
 * given, with Jackson ignoring unknown keys while filling it.
 */
package cn.prinovia.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 车身颜色
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class CarColorModel implements Serializable{

	private String aid;
	private String subject;
	private String maincolor;
	/**
	 * Not derived from maincolor: the two are set independently, so code that changes one must
	 * update the other itself. The setter stores the array without copying it.
	 */
	private String[] mainColorArray;
	private String selectedColor;
	
	
	
	
	
	
	
	public String getAid() {
		return aid;
	}
	public void setAid(String aid) {
		this.aid = aid;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getMaincolor() {
		return maincolor;
	}
	public void setMaincolor(String maincolor) {
		this.maincolor = maincolor;
	}
	public String[] getMainColorArray() {
		return mainColorArray;
	}
	public void setMainColorArray(String[] mainColorArray) {
		this.mainColorArray = mainColorArray;
	}
	public String getSelectedColor() {
		return selectedColor;
	}
	public void setSelectedColor(String selectedColor) {
		this.selectedColor = selectedColor;
	}
	
	
}
