/*
 * Holds one bundle plan as plain string fields, each with a getter and setter. Gson fills these
 * objects from the bundle groups reply in Bundles, and BundleIitemAdapter reads them to draw a
 * row. A tapped plan is passed whole to BundlesDetail as a Serializable intent extra under "item".
 * Fees, minutes and days stay strings, so readers compare them as text or, like
 * Bundles.ComparatorValues, parse them first.
 */
package com.zennolix.bundles;

import java.io.Serializable;

public class BundleObject implements Serializable{
	
	
	/**
	 * Gson with default settings, as created in Bundles, matches JSON keys to field names. This
	 * field is therefore filled from a bandleName key, even though its accessors are getBundleName
	 * and setBundleName.
	 */
	protected String bandleName;
	protected String freeMins;
	protected String prefixToCall;
	protected String planType;
	protected String picurlGroup;
	/**
	 * getSimpleName and setSimpleName share this field, so the two setter pairs overwrite each
	 * other.
	 */
	protected String shortName;
	protected String prefixIdd;
	protected String prefixHk;
	protected String promoteTimeHk;
	protected String promoteAmountHk;
	protected String minsPercallIdd;
	protected String minsPercallHk;
	protected String isvalid;
	protected String picurl;
	/**
	 * BundleIitemAdapter compares this by exact string equality to pick a row icon, so a value
	 * with spaces or another form matches no known prefix.
	 */
	protected String prefixNum;
	/**
	 * This must not be null once shown, since the adapter calls equals on it before appending "
	 * day valid" or " days valid".
	 */
	protected String validPeriodByDays;
	protected String planId;
	protected String planName;
    protected String rentPeriod;
    protected String rentUnit;
    protected String rentType;
    /**
     * Shown as "<rentFee> credits" and parsed with Float.valueOf by Bundles.ComparatorValues, so a
     * value that is not a decimal number breaks sorting but still displays.
     */
    protected String rentFee;
    protected String feeRate;
    /**
     * promoteTime and promoteTimeHk are the PH and HK minutes printed in a row. An empty value
     * hides the matching line, and in the adapter's fallback branch "0" does too.
     */
    protected String promoteTime;
    protected String promoteAmount;
	
    public String getBundleName() {
		return bandleName;
	}

	public void setBundleName(String bandleName) {
		this.bandleName = bandleName;
	}

	public String getFreeMins() {
		return freeMins;
	}

	public void setFreeMins(String freeMins) {
		this.freeMins = freeMins;
	}

	public String getPrefixToCall() {
		return prefixToCall;
	}

	public void setPrefixToCall(String prefixToCall) {
		this.prefixToCall = prefixToCall;
	}

	public String getPlanType() {
		return planType;
	}

	public void setPlanType(String planType) {
		this.planType = planType;
	}

	public String getPicurlGroup() {
		return picurlGroup;
	}

	public void setPicurlGroup(String picurlGroup) {
		this.picurlGroup = picurlGroup;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getPrefixIdd() {
		return prefixIdd;
	}

	public void setPrefixIdd(String prefixIdd) {
		this.prefixIdd = prefixIdd;
	}

	public String getPrefixHk() {
		return prefixHk;
	}

	public void setPrefixHk(String prefixHk) {
		this.prefixHk = prefixHk;
	}

	public String getPromoteTimeHk() {
		return promoteTimeHk;
	}

	public void setPromoteTimeHk(String promoteTimeHk) {
		this.promoteTimeHk = promoteTimeHk;
	}

	public String getPromoteAmountHk() {
		return promoteAmountHk;
	}

	public void setPromoteAmountHk(String promoteAmountHk) {
		this.promoteAmountHk = promoteAmountHk;
	}

	public String getMinsPercallIdd() {
		return minsPercallIdd;
	}

	public void setMinsPercallIdd(String minsPercallIdd) {
		this.minsPercallIdd = minsPercallIdd;
	}

	public String getMinsPercallHk() {
		return minsPercallHk;
	}

	public void setMinsPercallHk(String minsPercallHk) {
		this.minsPercallHk = minsPercallHk;
	}

	public String getIsvalid() {
		return isvalid;
	}

	public void setIsvalid(String isvalid) {
		this.isvalid = isvalid;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getPrefixNum() {
		return prefixNum;
	}

	public void setPrefixNum(String prefixNum) {
		this.prefixNum = prefixNum;
	}

	public String getValidPeriodByDays() {
		return validPeriodByDays;
	}

	public void setValidPeriodByDays(String validPeriodByDays) {
		this.validPeriodByDays = validPeriodByDays;
	}

	public String getPlanId() {
		return planId;
	}

	public void setPlanId(String planId) {
		this.planId = planId;
	}

	public String getPlanName() {
		return planName;
	}

	public void setPlanName(String planName) {
		this.planName = planName;
	}

	public String getRentPeriod() {
		return rentPeriod;
	}

	public void setRentPeriod(String rentPeriod) {
		this.rentPeriod = rentPeriod;
	}

	public String getRentUnit() {
		return rentUnit;
	}

	public void setRentUnit(String rentUnit) {
		this.rentUnit = rentUnit;
	}

	public String getRentType() {
		return rentType;
	}

	public void setRentType(String rentType) {
		this.rentType = rentType;
	}

	public String getRentFee() {
		return rentFee;
	}

	public void setRentFee(String rentFee) {
		this.rentFee = rentFee;
	}

	public String getFeeRate() {
		return feeRate;
	}

	public void setFeeRate(String feeRate) {
		this.feeRate = feeRate;
	}

	public String getPromoteTime() {
		return promoteTime;
	}

	public void setPromoteTime(String promoteTime) {
		this.promoteTime = promoteTime;
	}

	public String getPromoteAmount() {
		return promoteAmount;
	}

	public void setPromoteAmount(String promoteAmount) {
		this.promoteAmount = promoteAmount;
	}

	

	/**
	 * Lists only the eleven plan and rent fields, leaving out the group, picture and HK fields. A
	 * null field prints inside quotes, for example planName='null'.
	 */
	@Override
	public String toString() {
		return "BundleObject{" +
				"planId='" + planId + '\'' +
				", planName='" + planName + '\'' +
				", rentPeriod='" + rentPeriod + '\'' +
				", rentUnit='" + rentUnit + '\'' +
				", rentType='" + rentType + '\'' +
				", rentFee='" + rentFee + '\'' +
				", feeRate='" + feeRate + '\'' +
				", promoteTime='" + promoteTime + '\'' +
				", promoteAmount='" + promoteAmount + '\'' +
				", validPeriodByDays='" + validPeriodByDays + '\'' +
				", prefixNum='" + prefixNum + '\'' +
				'}';
	}

	// the simple name is stored as the short name
	public String getSimpleName() {
		return shortName;
	}

	public void setSimpleName(String simpleName) {
		this.shortName = simpleName;
	}
	
	
}
