package cn.prinovia.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 活动
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class ActivitiesModel implements Serializable{

}
