/*
 * Plain bean for one operation record: name, time and target as text, duration as a long, result
 * and submit state as ints. It has only getters and setters, with no checks or defaults beyond
 * Java's null and zero.
 */
package com.dorlador.entry.info;

/**
 * 操作记录
 */
public class OperationInfo {
	private String operationName;
	private String operationTime;
	private String operationObject;
	private long operationDuration;
	private int operationResult;
	/**
	 * Kept as an int, not a boolean; the class gives its values no meaning of its own.
	 */
	private int hasSubmit;

	public String getOperationName() {
		return operationName;
	}
	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}
	public String getOperationTime() {
		return operationTime;
	}
	public void setOperationTime(String operationTime) {
		this.operationTime = operationTime;
	}
	public String getOperationObject() {
		return operationObject;
	}
	public void setOperationObject(String operationObject) {
		this.operationObject = operationObject;
	}
	public long getOperationDuration() {
		return operationDuration;
	}
	public void setOperationDuration(long operationDuration) {
		this.operationDuration = operationDuration;
	}
	public int getOperationResult() {
		return operationResult;
	}
	public void setOperationResult(int operationResult) {
		this.operationResult = operationResult;
	}
	public int getHasSubmit() {
		return hasSubmit;
	}
	public void setHasSubmit(int hasSubmit) {
		this.hasSubmit = hasSubmit;
	}
}
