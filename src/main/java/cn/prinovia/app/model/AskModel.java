/*
 * Holds one question as Jackson reads it, with every scalar kept as a string. AskDetailActivity's
 * header parses create_time as a number, hides the reward when ask_type is "0", splits image on
 * commas, and picks the asker's photo by user's user_type. accept_answer is passed to
 * AnswerAdapter along with the answers.
 */
package cn.prinovia.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 问答：提问
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class AskModel implements Serializable{

	private String id;
	private String user_id;
	private BusinessUser user;
	private String content;
	private String image;
	private String ask_type;
	private String charge;
	private String answer_number;
	private String create_time;
	private String accept_answer;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public BusinessUser getUser() {
		return user;
	}
	public void setUser(BusinessUser user) {
		this.user = user;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getAsk_type() {
		return ask_type;
	}
	public void setAsk_type(String ask_type) {
		this.ask_type = ask_type;
	}
	public String getCharge() {
		return charge;
	}
	public void setCharge(String charge) {
		this.charge = charge;
	}
	public String getAnswer_number() {
		return answer_number;
	}
	public void setAnswer_number(String answer_number) {
		this.answer_number = answer_number;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getAccept_answer() {
		return accept_answer;
	}
	public void setAccept_answer(String accept_answer) {
		this.accept_answer = accept_answer;
	}
}
