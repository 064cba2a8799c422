/*
 * Drives StartWithPolicyActivity under Robolectric to check the consent form and the privacy
 * policy dialog. formShown polls until the latest AlertDialog is showing and returns it, so each
 * check works on whichever dialog opened last. The consent answer is observed through
 * Global.nonPersonalizedAds, which the tests wait on and also clear by hand.
 */
package com.zenriria.tigerphotodp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Ad consent and the privacy policy on the start screen. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    static AlertDialog formShown() throws Exception {
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    StartWithPolicyActivity launch() {
        return Robolectric.buildActivity(StartWithPolicyActivity.class).setup().get();
    }

    @Test
    public void firstLaunchAsksOnceAndKeepsTheChoice() throws Exception {
        launch();
        AlertDialog form = formShown();
        // The negative button picks non-personalized ads, so the flag turns true.
        form.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(() -> Global.nonPersonalizedAds);

        // Cleared by hand so the second launch has to restore it from the kept choice, not from a
        // new answer.
        Global.nonPersonalizedAds = false;
        StartWithPolicyActivity again = launch();
        TestSupport.waitFor(() -> Global.nonPersonalizedAds);
        // The latest dialog is still the first form, so the second launch did not ask again, and
        // the GDPR button is shown for reopening it.
        assertSame(form, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.VISIBLE, again.findViewById(R.id.imgGDPRPolicy).getVisibility());

        again.findViewById(R.id.imgGDPRPolicy).performClick();
        AlertDialog reopened = formShown();
        assertNotSame(form, reopened);
        // The positive button switches back to personalized ads.
        reopened.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> !Global.nonPersonalizedAds);
    }

    @Test
    public void privacyButtonShowsPolicy() throws Exception {
        StartWithPolicyActivity activity = launch();
        // The consent form opens on launch, so it is dismissed before the policy button is
        // pressed.
        formShown().dismiss();
        activity.findViewById(R.id.imgPrivacyPolicy).performClick();
        TextView policy = (TextView) formShown().findViewById(R.id.txtHTML);
        assertTrue(policy.getText().toString().startsWith("Privacy Policy"));
        // The policy text holds exactly one link, and LinkMovementMethod makes it clickable.
        assertEquals(1, ((Spanned) policy.getText()).getSpans(0, policy.length(), URLSpan.class).length);
        assertTrue(policy.getMovementMethod() instanceof LinkMovementMethod);
    }
}
