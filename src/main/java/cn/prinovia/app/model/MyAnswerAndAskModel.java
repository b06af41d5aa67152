/*
 * Holds one answer the user wrote, bound from JSON: its id, the ask_id it belongs to, the content,
 * and the answer time as text. Missing keys leave their fields null, and unknown keys are ignored.
 */
package cn.prinovia.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 我的回答
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class MyAnswerAndAskModel implements Serializable{

	private String id;
	private String ask_id;
	private String content;
	private String answer_time;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAsk_id() {
		return ask_id;
	}
	public void setAsk_id(String ask_id) {
		this.ask_id = ask_id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getAnswer_time() {
		return answer_time;
	}
	public void setAnswer_time(String answer_time) {
		this.answer_time = answer_time;
	}
}
