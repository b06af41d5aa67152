/*
 * Holds one activity record as plain string fields that are set and read unchanged, usually filled
 * by Jackson. Jackson skips any JSON key with no matching property here instead of failing. No
 * value is checked or converted, so a key missing from the input leaves its field null.
 */
package cn.prinovia.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 活动
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class ActivitiesModel implements Serializable{

	private String id;
	private String poster;
	private String name;
	private String start_time;
	private String site;
	/**
	 * Kept as text like every other field, so callers parse people_num or has_certificate
	 * themselves before counting or testing them.
	 */
	private String people_num;
	private String has_certificate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getPeople_num() {
		return people_num;
	}

	public void setPeople_num(String people_num) {
		this.people_num = people_num;
	}

	public String getHas_certificate() {
		return has_certificate;
	}

	public void setHas_certificate(String has_certificate) {
		this.has_certificate = has_certificate;
	}
}
