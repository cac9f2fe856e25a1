package com.solvotec.nccs.bean;

import java.io.Serializable;

/**
 * A request made while offline, kept in message.db and sent later.
 */
public class Command implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public int urlId;
	public String data;
	public String time;

	@Override
	public String toString() {
		return "Command [id=" + id + ", urlId=" + urlId + ", data=" + data + ", time=" + time + "]";
	}
}
