/*
 * Holds the uuid and message id of a timed-out request, both null until set. It is Serializable
 * with a fixed serialVersionUID.
 */
package com.solvotec.nccs.bluetooth.protocol;

import java.io.Serializable;

/**
 * A DTU request that got no reply in time.
 */
public class TimeOutRequest implements Serializable {
	private static final long serialVersionUID = 1L;

	private String uuid;
	private String messageId;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
}
