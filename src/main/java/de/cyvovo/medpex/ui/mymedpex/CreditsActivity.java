/*
 * Shows the static credits layout under an action bar titled with the credits string, with error
 * dialogs attached through ErrorDialogManager.
 */
package de.cyvovo.medpex.ui.mymedpex;

import android.os.Bundle;

import de.cyvovo.medpex.R;
import de.cyvovo.medpex.ui.MedpexCartActivity;
import de.greenrobot.event.util.ErrorDialogManager;

public class CreditsActivity extends MedpexCartActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_credits);
		super.onCreate(savedInstanceState);
		ErrorDialogManager.attachTo(this, true);
		initializeActionBar(getString(R.string.credits_title));
	}
}
