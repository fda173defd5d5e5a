package com.selrivel.philipswelcomeeye.entity;

import java.io.Serializable;

/**
 * Which recording to fetch from a device: the device, its login and the alarm time
 * (yyyyMMddHHmmss) the recording must cover.
 */
public class PlayBackRecordInfo implements Serializable {

	private String devGid;
	private String devName;
	private String userName;
	private String pwd;
	private String recordDate;

	public String getDevGid() {
		return devGid;
	}

	public void setDevGid(String devGid) {
		this.devGid = devGid;
	}

	public String getDevName() {
		return devName;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getRecordDate() {
		return recordDate;
	}

	public void setRecordDate(String recordDate) {
		this.recordDate = recordDate;
	}
}
