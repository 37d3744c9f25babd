/*
 * Wraps a response status code with an optional payload so one object carries both; the constants
 * name the codes the class tells apart.
 */
package com.zenbetra.taste.components.rpc.http.model;

public class HTTPResponseNotify {
	public static final int SUCCESS = 0;
	public static final int USER_STATUS_ERROR = 401;
	public static final int TOKEN_EXPIRED = 403;
	public static final int NEED_LOGIN = 450;

	public static final int SYSTEM_ERROR_500 = 500;
	public static final int SYSTEM_ERROR_501 = 501;
	public static final int SYSTEM_ERROR_502 = 502;
	public static final int SYSTEM_ERROR_503 = 503;
	public static final int SYSTEM_ERROR_504 = 504;
	public static final int SYSTEM_ERROR_505 = 505;

	/**
	 * 8888 lies outside the HTTP status range, so it cannot clash with the 401 to 505 codes above.
	 */
	public static final int UPDATE_NOTIFY = 8888;

	private int code;
	/**
	 * Stays null until setData is called, because the constructor sets only the code.
	 */
	private Object data;

	public HTTPResponseNotify(int code) {
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}

	public Object getData() {
		return this.data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
