package com.zennolix.bundles;

import com.zennolix.utils.ResponseEntity;

import java.util.List;

/**
 * Gson target for the bundles_group reply: the plan groups, each with its plans.
 */
public class BundleGroupsResponse extends ResponseEntity {
    private List<PlanListBean> planList;

    public List<PlanListBean> getPlanList() {
        return planList;
    }

    /**
     * One group of plans, such as "Smart", "Globe" or "Others".
     */
    public static class PlanListBean {
        private String grpName;
        private String grpdesc;
        private String grpPic;
        private List<BundleObject> plans;

        public String getGrpName() {
            return grpName;
        }

        public String getGrpdesc() {
            return grpdesc;
        }

        public String getGrpPic() {
            return grpPic;
        }

        public List<BundleObject> getPlans() {
            return plans;
        }
    }
}
