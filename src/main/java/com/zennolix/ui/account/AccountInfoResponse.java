/*
 * Gson model for the account-info reply that AccountInfo parses; the errcode and errmsg that
 * AccountInfo checks come from ResponseEntity. Gson fills fields by their declared names, so JSON
 * keys must match the field spellings, not the getter names. The nested account object maps to
 * AccountInner, the current plan to RentBundle, and the bought plans to a list of PlanListBean,
 * both bundle types extending BundleObject. The members only hold data; every decision about what
 * to show is made in AccountInfo.
 */
package com.zennolix.ui.account;

import com.zennolix.bundles.BundleObject;
import com.zennolix.utils.ResponseEntity;

import java.util.List;

public class AccountInfoResponse extends ResponseEntity {

    /**
     * Null when the reply has no account object; AccountInfo then shows a zero balance and treats
     * the user as an app user.
     */
    private AccountInner account;
    /**
     * AccountInfo reads its autoRenew and compares it with "1".
     */
    private RentBundle plan;
    private String didexpire;
    private String didnum;
    private String didremaintime;
    private String rewardpoints;
    private String rewardmoney;

    public String getDidremaintime() {
        return didremaintime;
    }

    public void setDidremaintime(String didremaintime) {
        this.didremaintime = didremaintime;
    }


    /**
     * Listed for non-SIM users through AccountItemAdapter; null means no list is shown.
     */
    private List<PlanListBean> planList;

    public String getRewardmoney() {
        return rewardmoney;
    }

    public void setRewardmoney(String rewardmoney) {
        this.rewardmoney = rewardmoney;
    }

    public String getRewardpoints() {
        return rewardpoints;
    }

    public void setRewardpoints(String rewardpoints) {
        this.rewardpoints = rewardpoints;
    }
    public String getDidexpire() {
        return didexpire;
    }

    public void setDidexpire(String didexpire) {
        this.didexpire = didexpire;
    }

    public String getDidnum() {
        return didnum;
    }

    public void setDidnum(String didnum) {
        this.didnum = didnum;
    }

    public AccountInner getAccount() {
        return account;
    }

    public void setAccount(AccountInner account) {
        this.account = account;
    }

    public RentBundle getPlan() {
        return plan;
    }

    public void setPlan(RentBundle plan) {
        this.plan = plan;
    }

    public List<PlanListBean> getPlanList() {
        return planList;
    }

    public void setPlanList(List<PlanListBean> planList) {
        this.planList = planList;
    }
        /**
         * One bought plan; its start, end and buy times are longs, so Gson expects numbers for
         * them in the JSON, unlike the string times in RentBundle.
         */
        public class PlanListBean extends BundleObject {
            /**
             * The JSON key is "prefixNumHk" as spelled here, although the accessors end in "HK".
             */
            private String prefixNumHk;
            private String detailPrefix;
            private String callNumList;
            /**
             * Read through isdetails() and written through setIsdetails.
             */
            private boolean isdetails;
            private int mapId;
            private int userId;
            private long startTime;
            private long endTime;
            /**
             * Kept as a string, like RentBundle's autoRenew, rather than a boolean.
             */
            private String autoRenew;
            private long buyTime;
            private String remainderTime;
            /**
             * As with prefixNumHk, the JSON key follows this field name, not the "HK" accessors.
             */
            private String remainderTimeHk;

            public String getPrefixNumHK() {
                return prefixNumHk;
            }

            public void setPrefixNumHK(String prefixNumHK) {
                this.prefixNumHk = prefixNumHK;
            }
            public String getRemainderTimeHK() {
                return remainderTimeHk;
            }

            public void setRemainderTimeHK(String remainderTimeHK) {
                this.remainderTimeHk = remainderTimeHK;
            }
            public String getDetailPrefix() {
                return detailPrefix;
            }

            public void setDetailPrefix(String detailPrefix) {
                this.detailPrefix = detailPrefix;
            }

            public String getCallNumList() {
                return callNumList;
            }

            public void setCallNumList(String callNumList) {
                this.callNumList = callNumList;
            }

            public boolean isdetails() {
                return isdetails;
            }

            public void setIsdetails(boolean isdetails) {
                this.isdetails = isdetails;
            }

            public int getMapId() {
                return mapId;
            }

            public void setMapId(int mapId) {
                this.mapId = mapId;
            }

            public int getUserId() {
                return userId;
            }

            public void setUserId(int userId) {
                this.userId = userId;
            }

            public long getStartTime() {
                return startTime;
            }

            public void setStartTime(long startTime) {
                this.startTime = startTime;
            }

            public long getEndTime() {
                return endTime;
            }

            public void setEndTime(long endTime) {
                this.endTime = endTime;
            }

            public String getAutoRenew() {
                return autoRenew;
            }

            public void setAutoRenew(String autoRenew) {
                this.autoRenew = autoRenew;
            }

            public long getBuyTime() {
                return buyTime;
            }

            public void setBuyTime(long buyTime) {
                this.buyTime = buyTime;
            }

            public String getRemainderTime() {
                return remainderTime;
            }

            public void setRemainderTime(String remainderTime) {
                this.remainderTime = remainderTime;
            }
        }

    /**
     * The reply's single current plan; its times stay as strings, so the JSON text is kept exactly
     * as sent.
     */
    public class RentBundle extends BundleObject {
        private String startTime;
        private String endTime;
        private String autoRenew;
        private String buyTime;


        public String getAutoRenew() {
            return autoRenew;
        }

        public void setAutoRenew(String autoRenew) {
            this.autoRenew = autoRenew;
        }

        public String getStartTime() {
            return startTime;
        }


        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }


        public String getEndTime() {
            return endTime;
        }


        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }


        public String getBuyTime() {
            return buyTime;
        }


        public void setBuyTime(String buyTime) {
            this.buyTime = buyTime;
        }


    }
}
