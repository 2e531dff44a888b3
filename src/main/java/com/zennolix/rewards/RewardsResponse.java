/*
 * Gson target for the rewards reply. Rewards.showRewardsView reads the total money, the four level
 * counts and the inviter number from it, and inviteeList feeds the invitee adapter. It extends
 * ResponseEntity, which supplies the errcode and errmsg fields the handler checks. Gson binds JSON
 * keys to these field names, so renaming a field stops it from being filled. Most values are
 * strings, so a missing value arrives as null and is shown through the screen's fallbacks.
 */
package com.zennolix.rewards;

import com.zennolix.utils.ResponseEntity;

import java.util.List;

public class RewardsResponse extends ResponseEntity {
    private String total;
    private String totalmoney;
    private String totalcostmoney;
    private String totalLevel1;
    private String totalLevel2;
    private String totalLevel3;
    private String totalLevel4;
    private String totaluser;
    /**
     * Inviter number. After a successful add, Rewards writes code-plus-number here so a redraw
     * shows the inviter before the next rewards reply arrives.
     */
    private String refreephonenum;
    /**
     * Stays null when the reply has no inviteeList key.
     */
    private List<InviteeListBean> inviteeList;

    public String getTotalcostmoney() {
        return totalcostmoney;
    }

    public void setTotalcostmoney(String totalcostmoney) {
        this.totalcostmoney = totalcostmoney;
    }

    public String getTotalLevel3() {
        return totalLevel3;
    }

    public void setTotalLevel3(String totalLevel3) {
        this.totalLevel3 = totalLevel3;
    }

    public String getTotalLevel2() {
        return totalLevel2;
    }

    public void setTotalLevel2(String totalLevel2) {
        this.totalLevel2 = totalLevel2;
    }

    public String getTotalLevel1() {
        return totalLevel1;
    }

    public void setTotalLevel1(String totalLevel1) {
        this.totalLevel1 = totalLevel1;
    }

    public String getTotalLevel4() {
        return totalLevel4;
    }

    public void setTotalLevel4(String totalLevel4) {
        this.totalLevel4 = totalLevel4;
    }

    public String getTotaluser() {
        return totaluser;
    }

    public void setTotaluser(String totaluser) {
        this.totaluser = totaluser;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getTotalmoney() {
        return totalmoney;
    }

    public void setTotalmoney(String totalmoney) {
        this.totalmoney = totalmoney;
    }

    public String getRefreephonenum() {
        return refreephonenum;
    }

    public void setRefreephonenum(String refreephonenum) {
        this.refreephonenum = refreephonenum;
    }

    public List<InviteeListBean> getInviteeList() {
        return inviteeList;
    }

    public void setInviteeList(List<InviteeListBean> inviteeList) {
        this.inviteeList = inviteeList;
    }

    /**
     * One invitee row. type is an int, so a non-numeric value in the JSON makes Gson throw a
     * JsonSyntaxException for the whole reply, which the handler treats as no reply.
     */
    public static class InviteeListBean {
        private int type;
        private String rewardmoney;
        private String phone;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getRewardmoney() {
            return rewardmoney;
        }

        public void setRewardmoney(String rewardmoney) {
            this.rewardmoney = rewardmoney;
        }
    }
}
