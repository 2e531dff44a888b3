/*
 * Login reply parsed by Gson: ResponseEntity's fields plus a SIM-card flag kept as a string.
 */
package com.zennolix.login;

import com.zennolix.utils.ResponseEntity;

public class LoginResponse extends ResponseEntity{
    private String isSimcardUser;

	public String getIsSimcardUser() {
		return isSimcardUser;
	}

	public void setIsSimcardUser(String isSimcardUser) {
		this.isSimcardUser = isSimcardUser;
	}
}
