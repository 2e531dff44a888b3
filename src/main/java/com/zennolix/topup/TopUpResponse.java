/*
 * Gson target for the top-up reply. It adds amount and validPeroid to the errcode and errmsg that
 * TopUpHandler reads from ResponseEntity.
 */
package com.zennolix.topup;

import com.zennolix.utils.ResponseEntity;

/**
 * Top Up Card Response
 * 
 * 
 */
public class TopUpResponse extends ResponseEntity {
	private String amount;
	private String validPeroid;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getValidPeroid() {
		return validPeroid;
	}

	public void setValidPeroid(String validPeroid) {
		this.validPeroid = validPeroid;
	}

}
