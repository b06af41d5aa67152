/*
 * Holds one prize bound from JSON: id, the prize name, image, prize_storage, need_coins, status
 * and dead_line, all as text. need_coins and prize_storage must be parsed before any arithmetic,
 * and User keeps its coins as text as well. Extra keys are ignored, and missing ones stay null.
 */
package cn.prinovia.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 奖品
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class PrizeModel implements Serializable{

	private String id;
	private String prize;
	private String image;
	private String prize_storage;
	private String need_coins;
	private String status;
	private String dead_line;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPrize() {
		return prize;
	}
	public void setPrize(String prize) {
		this.prize = prize;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getPrize_storage() {
		return prize_storage;
	}
	public void setPrize_storage(String prize_storage) {
		this.prize_storage = prize_storage;
	}
	public String getNeed_coins() {
		return need_coins;
	}
	public void setNeed_coins(String need_coins) {
		this.need_coins = need_coins;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getDead_line() {
		return dead_line;
	}
	public void setDead_line(String dead_line) {
		this.dead_line = dead_line;
	}
}
