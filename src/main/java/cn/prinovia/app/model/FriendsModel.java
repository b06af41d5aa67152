package cn.prinovia.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 好友实体
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class FriendsModel implements Serializable{

}
