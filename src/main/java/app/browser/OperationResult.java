/*
 * Carries a task outcome status and an optional message; the static factories build canceled,
 * failed-with-message and success results.
 */
package app.browser;

import app.common.TaskResult;

public class OperationResult {
	private TaskResult status;
	private String message;
	
	public static OperationResult createCanceled() {
		return new OperationResult(TaskResult.CANCELED, null);
	}
	
	/**
	 * Stores the message as given, without trimming.
	 */
	public static OperationResult createFailed(String message) {
		return new OperationResult(TaskResult.FAILED, message);
	}
	
	public static OperationResult createSuccess() {
		return new OperationResult(TaskResult.SUCCESS, null);
	}
	
	public OperationResult() {
	}
	
	public OperationResult(TaskResult status, String message) {
		this.status = status;
		this.message = message;
	}
	public String getMessage() {
		return message;
	}
	public TaskResult getStatus() {
		return status;
	}
	public OperationResult setMessage(String message) {
		// Trims surrounding whitespace, unlike the constructor and createFailed, so createFailed("
		// x ") keeps the spaces while setMessage(" x ") stores "x".
		this.message = message != null ? message.trim() : null;
		return this;
	}
	public OperationResult setStatus(TaskResult status) {
		this.status = status;
		return this;
	}
}
