/*
 * Serializable row of the combined log, where isMessage decides whether LogItemAdapter treats it
 * as a message or a call.
 */
package com.zennolix.message;

import java.io.Serializable;

public class LogItemEntity implements Serializable {
	public String callNum;
	public String phoneNum;
	public String name;
	public long accid;
	public long[] callids;


	public int[] callType;
	public int count;
	public long date;
	public long duration;
	/**
	 * Overwritten by LogItemAdapter.getView on each bind.
	 */
	public int position;
	public boolean isMessage = false;
}
