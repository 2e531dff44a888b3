package com.zennolix.topup;

import com.zennolix.utils.ResponseEntity;

/**
 * Reply of queryOrder for a TNG order: status "1" means paid and credited to the account.
 */
public class OrderStatusResponse extends ResponseEntity {
	private String status;

	public String getStatus() {
		return status;
	}
}
