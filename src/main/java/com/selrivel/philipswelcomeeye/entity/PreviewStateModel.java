/*
 * Mutable holder for a single boolean talking state, with a getter and setter.
 */
package com.selrivel.philipswelcomeeye.entity;

public class PreviewStateModel {

	public boolean isTalking() {
		return isTalking;
	}

	public void setTalking(boolean isTalking) {
		this.isTalking = isTalking;
	}

	private boolean isTalking;

}
