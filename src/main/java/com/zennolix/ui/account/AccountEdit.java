/*
 * An activity that adds nothing to the BasePrefsWizard it inherits.
 */
package com.zennolix.ui.account;

import com.zennolix.wizards.BasePrefsWizard;

public class AccountEdit extends BasePrefsWizard {

}
