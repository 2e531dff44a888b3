/*
 * A serializable bean with a status, an error code, three error fields, an action and a QR code
 * string, each read and written through a plain getter and setter pair. Nothing here converts or
 * validates values. A setter stores whatever it is given, null included, and the matching getter
 * returns it as stored.
 */
package com.zennolix.topup.entity;

import java.io.Serializable;

public class TngResult implements Serializable {

	private String status;
	/**
	 * The error and action fields are typed Object, so callers must check or cast whatever value
	 * was stored in them.
	 */
	private Object errorCode;
	private Object errorEN;
	private Object errorZhHK;
	private Object errorZhCN;
	private Object action;
	private String qrCode;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Object getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(Object errorCode) {
		this.errorCode = errorCode;
	}

	public Object getErrorEN() {
		return errorEN;
	}

	public void setErrorEN(Object errorEN) {
		this.errorEN = errorEN;
	}

	public Object getErrorZhHK() {
		return errorZhHK;
	}

	public void setErrorZhHK(Object errorZhHK) {
		this.errorZhHK = errorZhHK;
	}

	public Object getErrorZhCN() {
		return errorZhCN;
	}

	public void setErrorZhCN(Object errorZhCN) {
		this.errorZhCN = errorZhCN;
	}

	public Object getAction() {
		return action;
	}

	public void setAction(Object action) {
		this.action = action;
	}

	public String getQrCode() {
		return qrCode;
	}

	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}

}
