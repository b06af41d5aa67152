/*
 * Carries one answer record between JSON and the app: Jackson fills it through the setters and
 * ignores unknown keys. Every field except the nested user is plain text that is stored with no
 * validation or conversion. Ids, times and the accepted values stay strings, so under Jackson's
 * default scalar coercion a JSON number such as 42 arrives as "42" and callers compare or parse it
 * as text. Keys absent from the input leave their fields null.
 */
package cn.prinovia.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AnswerModel implements Serializable{
	
	private String id;
	private String ask_id;
	private String user_id;
	private String content;
	private String accepted;
	/**
	 * Both timestamps are kept exactly as received and no format is enforced here, so sorting or
	 * display code must parse them itself.
	 */
	private String answer_time;
	private String accepted_time;
	private String relate_answer_id;
	private String relate_answer;
	private String relate_user_id;
	private String sub_ask;
	private String relate_user;
	/**
	 * The only non-string field; when Jackson fills it the value comes from a nested JSON object,
	 * and the setter stores the given reference without copying, so changes made through getUser
	 * alter this answer's user.
	 */
	private BusinessUser user;
	private String ask_user_id;
	private String accept_answer;
	
	
	
	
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
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getAccepted() {
		return accepted;
	}
	public void setAccepted(String accepted) {
		this.accepted = accepted;
	}
	public String getAnswer_time() {
		return answer_time;
	}
	public void setAnswer_time(String answer_time) {
		this.answer_time = answer_time;
	}
	public String getAccepted_time() {
		return accepted_time;
	}
	public void setAccepted_time(String accepted_time) {
		this.accepted_time = accepted_time;
	}
	public String getRelate_answer_id() {
		return relate_answer_id;
	}
	public void setRelate_answer_id(String relate_answer_id) {
		this.relate_answer_id = relate_answer_id;
	}
	public String getRelate_answer() {
		return relate_answer;
	}
	public void setRelate_answer(String relate_answer) {
		this.relate_answer = relate_answer;
	}
	public String getRelate_user_id() {
		return relate_user_id;
	}
	public void setRelate_user_id(String relate_user_id) {
		this.relate_user_id = relate_user_id;
	}
	public String getSub_ask() {
		return sub_ask;
	}
	public void setSub_ask(String sub_ask) {
		this.sub_ask = sub_ask;
	}
	public String getRelate_user() {
		return relate_user;
	}
	public void setRelate_user(String relate_user) {
		this.relate_user = relate_user;
	}
	public BusinessUser getUser() {
		return user;
	}
	public void setUser(BusinessUser user) {
		this.user = user;
	}
	public String getAsk_user_id() {
		return ask_user_id;
	}
	public void setAsk_user_id(String ask_user_id) {
		this.ask_user_id = ask_user_id;
	}
	public String getAccept_answer() {
		return accept_answer;
	}
	public void setAccept_answer(String accept_answer) {
		this.accept_answer = accept_answer;
	}
	
	
	
}
