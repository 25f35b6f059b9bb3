/*
 * Runs a single flow from a centre's map pin to a sent enquiry. The map screen opens with a
 * CenterLocation, and its pin is found as the view with the centre's name. The popup's interest
 * button must start the enquiry form, which is then filled and sent. The recorded enquiry carries
 * the centre id as branch_id and the signed-in user id. After the thanks message shows, the name
 * field is empty again.
 */
package com.TalviMex.android.BetterThink.nearest_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.mainclasses.EnquiryForm;
import com.TalviMex.android.BetterThink.mainclasses.MapsActivity;
import com.TalviMex.android.BetterThink.nearest_center.model.CenterLocation;

import backend.BackendServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MapsActivityTest extends CentreTest {

    @Test
    public void aCentresPinOffersAnEnquiryThatReachesTheBranch() throws Exception {
        signIn("ravi.kumar", "5001");
        CenterLocation deccan = new CenterLocation("101", "BetterThink Deccan", "12 FC Road, Deccan, Pune", "02025531234", "18.5167", "73.8414");
        MapsActivity maps = open(MapsActivity.class, new Intent(app, MapsActivity.class).putExtra("location", deccan));
        // The pin is searched for inside the map fragment's own view, by the centre's name.
        View mapView = maps.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        await(() -> withText(mapView, "BetterThink Deccan") != null);

        withText(mapView, "BetterThink Deccan").performClick();
        View popup = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(popup).contains("12 FC Road, Deccan, Pune"));
        popup.findViewById(R.id.showinterest).performClick();
        // follow fails unless the interest button started the enquiry form.
        EnquiryForm form = follow(maps, EnquiryForm.class);

        ((EditText) form.findViewById(R.id.input_name)).setText("Ravi Kumar");
        ((EditText) form.findViewById(R.id.input_email)).setText("ravi.kumar@example.com");
        ((EditText) form.findViewById(R.id.input_subject)).setText("9876543210");
        ((EditText) form.findViewById(R.id.input_message)).setText("Please call me about GRE");
        withText(screen(form), "Send").performClick();
        await(() -> texts(screen(form)).contains("Thank you, Ravi Kumar. BetterThink Deccan will call you soon."));

        BackendServer.Call sent = server.calls("enquiryform").get(0);
        // branch_id is the id given in the CenterLocation, and user_id is the one signed in above.
        assertEquals("101", sent.field("branch_id"));
        assertEquals("5001", sent.field("user_id"));
        assertEquals("", ((EditText) form.findViewById(R.id.input_name)).getText().toString());
    }
}
