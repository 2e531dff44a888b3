/*
 * A single Robolectric test follows one SIP account through three screens. WizardChooser returns
 * the chosen wizard id together with the caller's EXTRA_UID. BasePrefsWizard then creates an
 * account of that kind through the SipProfile provider, and AccountEdit reopens it by id and saves
 * a new display name. The provider row is the state these screens share, and the id read after
 * creating the account is what the editor is given.
 */
package com.zennolix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import com.zennolix.R;
import com.zennolix.api.SipProfile;
import com.zennolix.ui.account.AccountEdit;
import com.zennolix.wizards.BasePrefsWizard;
import com.zennolix.wizards.WizardChooser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WizardTest {

    @Test
    public void chooseAKindThenCreateAndEditASipAccount() {
        // the chooser hands back the chosen wizard and the account it was asked for
        Intent ask = new Intent().putExtra(Intent.EXTRA_UID, 7L);
        WizardChooser chooser = Robolectric.buildActivity(WizardChooser.class, ask).setup().get();
        ListView list = chooser.getListView();
        // Item 0 is expected to be the "BASIC" wizard.
        shadowOf(list).performItemClick(0);
        ShadowActivity shadow = shadowOf(chooser);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String wizard = shadow.getResultIntent().getStringExtra("ID");
        assertEquals("BASIC", wizard);
        // The UID of 7 comes back unchanged; the default of -1 would show that it was dropped.
        assertEquals(7L, shadow.getResultIntent().getLongExtra(Intent.EXTRA_UID, -1));

        // a new account of that kind; the user name is required
        Activity create = Robolectric.buildActivity(BasePrefsWizard.class, new Intent().putExtra("wizard", wizard)).setup().get();
        create.findViewById(R.id.wizard_save).performClick();
        // Saving with an empty user name keeps the wizard open.
        assertTrue(!create.isFinishing());
        ((EditText) create.findViewById(R.id.wizard_username)).setText("60123");
        ((EditText) create.findViewById(R.id.wizard_password)).setText("secret");
        create.findViewById(R.id.wizard_save).performClick();
        assertTrue(create.isFinishing());
        long id;
        try (Cursor c = create.getContentResolver().query(SipProfile.ACCOUNT_URI, null, null, null, null)) {
            // Exactly one row exists, its display name is taken from the user name "60123", and
            // its wizard is "BASIC".
            assertEquals(1, c.getCount());
            c.moveToFirst();
            SipProfile p = new SipProfile(c);
            assertEquals("60123", p.display_name);
            assertEquals("BASIC", p.wizard);
            id = p.id;
        }

        // the account editor opens it by id and saves the change
        Activity edit = Robolectric.buildActivity(AccountEdit.class, new Intent().putExtra("id", id)).setup().get();
        EditText name = (EditText) edit.findViewById(R.id.wizard_display_name);
        assertEquals("60123", name.getText().toString());
        name.setText("Office");
        edit.findViewById(R.id.wizard_save).performClick();
        // Reading by the id URI returns the single row that was edited.
        try (Cursor c = edit.getContentResolver().query(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, id), null, null, null, null)) {
            c.moveToFirst();
            assertEquals("Office", new SipProfile(c).display_name);
            // The password from creation is still in data, so saving the display name left the
            // other fields alone.
            assertEquals("secret", new SipProfile(c).data);
        }
    }
}
