/*
 * Stand-in for Play services' Tasks (play-services-tasks), kept with the other Google stand-ins
 * in stubs/com/google. Written from the app's callers only.
 *
 * Here a task is done when it is made, with a result or a failure; a listener added to it is
 * called at once with the outcome it listens for.
 */
package com.google.android.gms.tasks;

public class Task<T> {

	private final T result;
	private final Exception failure;

	private Task(T result, Exception failure) {
		this.result = result;
		this.failure = failure;
	}

	public static <T> Task<T> forResult(T result) {
		return new Task<>(result, null);
	}

	public static <T> Task<T> forException(Exception failure) {
		return new Task<>(null, failure);
	}

	public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
		if (failure == null) {
			listener.onSuccess(result);
		}
		return this;
	}

	public Task<T> addOnFailureListener(OnFailureListener listener) {
		if (failure != null) {
			listener.onFailure(failure);
		}
		return this;
	}
}
