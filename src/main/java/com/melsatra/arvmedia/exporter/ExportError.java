/*
 * Holds an export error's code, description and domain behind public getters; the setters are
 * private, so the class offers no public way to change them.
 */
package com.melsatra.arvmedia.exporter;

public class ExportError {
	private int errorCode;
	private String desc;
	private String domain;

	@SuppressWarnings("unused")
	private void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	@SuppressWarnings("unused")
	private void setDesc(String desc) {
		this.desc = desc;
	}

	@SuppressWarnings("unused")
	private void setDomain(String domain) {
		this.domain = domain;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getDesc() {
		return desc;
	}

	public String getDomain() {
		return domain;
	}
}
