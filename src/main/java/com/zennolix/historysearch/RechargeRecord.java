package com.zennolix.historysearch;

/**
 * One line of the recharge history: times are epoch milliseconds as text, cardId tells a
 * bundle purchase ("0" or none), a TNG ("-1") or PayPal ("-2") top-up from a card top-up.
 */
public class RechargeRecord {
	private String typeName;
	private String cardId;
	private String amount;
	private String rechargeTime;
	private String expireDate;
	private String desc;

	public String getTypeName() {
		return typeName;
	}

	public String getCardId() {
		return cardId;
	}

	public String getAmount() {
		return amount;
	}

	public String getRechargeTime() {
		return rechargeTime;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public String getDesc() {
		return desc;
	}
}
