/*
 * Gson model for the account object inside the account-info reply, holding balance, expiry and
 * SIM-user flag, all as strings. AccountInfo shows amount with the currency, cuts expireDate or
 * vosValidTime to 10 characters, and treats isSimcardUser "1" or "2" as a SIM user.
 */
package com.zennolix.ui.account;

public class AccountInner {


    private String amount;
    private String expireDate;

    private String vosValidTime;
    private String isSimcardUser;
    private String amount_s;

    public String getAmount_s() {
        return amount_s;
    }

    public void setAmount_s(String amount_s) {
        this.amount_s = amount_s;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmount() {
        return amount;
    }


    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getVosValidTime() {
        return vosValidTime;
    }

    public void setVosValidTime(String vosValidTime) {
        this.vosValidTime = vosValidTime;
    }

    public String getIsSimcardUser() {
        return isSimcardUser;
    }

    public void setIsSimcardUser(String isSimcardUser) {
        this.isSimcardUser = isSimcardUser;
    }


}
