/*
 * Response entity holding the list of bundle plans, reachable through the public field or its
 * getter and setter.
 */
package com.zennolix.bundles;

import com.zennolix.utils.ResponseEntity;

import java.util.List;

public class BundlesResponse extends ResponseEntity {
    public List<BundleObject> planList;

	public List<BundleObject> getPlanList() {
		return planList;
	}

	public void setPlanList(List<BundleObject> planList) {
		this.planList = planList;
	}
}
