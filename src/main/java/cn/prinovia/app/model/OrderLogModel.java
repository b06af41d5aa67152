/*
 * Wraps the single appraise text of an order log, read from JSON with unknown keys ignored;
 * OrderModel nests it as order_log.
 */
package cn.prinovia.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 订单记录
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class OrderLogModel implements Serializable{

	private String appraise;

	public String getAppraise() {
		return appraise;
	}
	public void setAppraise(String appraise) {
		this.appraise = appraise;
	}
}
