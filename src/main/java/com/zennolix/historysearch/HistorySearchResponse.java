package com.zennolix.historysearch;

import com.zennolix.utils.ResponseEntity;

import java.util.List;

/**
 * The reply of webservice_history_search: the account's recharge records in the dates asked for.
 */
public class HistorySearchResponse extends ResponseEntity {
	private List<RechargeRecord> rechargeRecordList;

	public List<RechargeRecord> getRechargeRecordList() {
		return rechargeRecordList;
	}
}
