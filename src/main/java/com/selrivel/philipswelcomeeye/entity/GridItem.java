package com.selrivel.philipswelcomeeye.entity;

import java.io.Serializable;

/**
 * One snapshot or recording in the files grid; time is its day, yyyy-MM-dd.
 */
public class GridItem extends BaseItem implements Serializable {

	private String path;
	private String time;
	/** 0 image, 1 video. */
	private int type;
	/** Header group of the day, numbered from 1. */
	private int section;

	public GridItem(String path, String time) {
		this.path = path;
		this.time = time;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSection() {
		return section;
	}

	public void setSection(int section) {
		this.section = section;
	}
}
