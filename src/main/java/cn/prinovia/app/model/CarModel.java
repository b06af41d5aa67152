/*
 * Carries one car model entry bound from JSON: ccid, a letter, a logo, a title, a paired
 * level0_ccid and level0_title, and a colorLevelCCID. All values stay text, and unknown keys are
 * skipped when reading.
 */
package cn.prinovia.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 车型
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class CarModel implements Serializable{

	private String ccid;
	private String letter;
	private String level0_ccid;
	private String level0_title;
	private String logo;
	private String title;
	/**
	 * Unlike its siblings, this field is camel case, so its JSON key is colorLevelCCID and not an
	 * underscore form.
	 */
	private String colorLevelCCID;

	public String getCcid() {
		return ccid;
	}
	public void setCcid(String ccid) {
		this.ccid = ccid;
	}
	public String getLetter() {
		return letter;
	}
	public void setLetter(String letter) {
		this.letter = letter;
	}
	public String getLevel0_ccid() {
		return level0_ccid;
	}
	public void setLevel0_ccid(String level0_ccid) {
		this.level0_ccid = level0_ccid;
	}
	public String getLevel0_title() {
		return level0_title;
	}
	public void setLevel0_title(String level0_title) {
		this.level0_title = level0_title;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getColorLevelCCID() {
		return colorLevelCCID;
	}
	public void setColorLevelCCID(String colorLevelCCID) {
		this.colorLevelCCID = colorLevelCCID;
	}
}
