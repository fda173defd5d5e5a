package com.selrivel.philipswelcomeeye.entity;

/**
 * The door delay chosen on MySeekbar: the step in seconds as text and the thumb position.
 */
public class SeekBarEntity {

	private String step;
	private int position;

	public SeekBarEntity(String step, int position) {
		this.step = step;
		this.position = position;
	}

	public String getStep() {
		return step;
	}

	public int getPosition() {
		return position;
	}
}
