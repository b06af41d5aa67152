/*
 * Holds one wallet bill line as Jackson reads it, ignoring unknown fields. The amount and time
 * stay strings exactly as the server sends them, so callers must parse or format charge_change and
 * log_time themselves.
 */
package cn.prinovia.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 钱包账单
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class BillModel implements Serializable{

	private String id;
	private String reason;
	private String log_time;
	private String type;
	private String charge_change;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public String getLog_time() {
		return log_time;
	}
	public void setLog_time(String log_time) {
		this.log_time = log_time;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getCharge_change() {
		return charge_change;
	}
	public void setCharge_change(String charge_change) {
		this.charge_change = charge_change;
	}
}
