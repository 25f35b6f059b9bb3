/*
 * Checks the prompts HomePage shows after sign-in: the exam-category and city choices of a free
 * student, and the user-name choice asked of a paid one. dialogWith finds a prompt by a view only
 * that prompt holds, and the tests treat a null lookup as the dialog having been dismissed. Each
 * choice is then checked on the server's account and, where the app keeps it, in the preferences.
 */
package com.TalviMex.android.BetterThink.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.widget.AutoCompleteTextView;

import com.TalviMex.android.BetterThink.HomePage;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.mainclasses.MyProfile;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The prompts of the home screen (exam category, city, user name) send the choice and close. */
public class HomePromptsTest extends StartTest {

    /** The shown dialog holding this view. */
    private static Dialog dialogWith(int viewId) {
        // isShowing skips dialogs in the list that are already closed, and null comes back when no
        // open dialog holds the view.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void freeStudentChoosesTheExamAndTheCity() throws Exception {
        HomePage home = signInAs("asha.verma", "asha2024");

        dialogWith(R.id.pte_view).findViewById(R.id.pte_view).performClick();
        await(() -> dialogWith(R.id.pte_view) == null);
        // Tapping the PTE view sends category "59", stores it on account 5002 and sets the
        // show_category preference to 0.
        assertEquals("59", server.calls("save_student_category").get(0).field("cat_id"));
        assertEquals("59", server.account("5002").getString("category"));
        assertEquals(0, PreferenceHelper.getInt(app, "show_category"));

        AutoCompleteTextView city = dialogWith(R.id.search_et).findViewById(R.id.search_et);
        // Typing "Pun" brings two suggestions. The first is then chosen by calling the item
        // listener directly with position 0, which picks Pune.
        city.setText("Pun");
        await(() -> city.getAdapter() != null && city.getAdapter().getCount() == 2);
        city.getOnItemClickListener().onItemClick(null, null, 0, 0);
        await(() -> dialogWith(R.id.search_et) == null);
        assertEquals("Pune", server.account("5002").getString("city"));
        await(() -> "Your city is now Pune".equals(snackbar(home)));
    }

    @Test
    public void studentAskedToChooseAUserNameChoosesOne() throws Exception {
        HomePage home = signInAs("ravi.kumar", "secret123");
        Dialog prompt = dialogWith(R.id.username);
        assertNotNull(prompt);
        ((android.widget.EditText) prompt.findViewById(R.id.username)).setText("ravi_k");
        prompt.findViewById(R.id.submit).performClick();
        await(() -> !prompt.isShowing());
        // The new name is kept both on account 5001 and in the user_name preference.
        assertEquals("ravi_k", server.account("5001").getString("user_name"));
        assertEquals("ravi_k", PreferenceHelper.getString(app, "user_name"));
        // the session goes on under the new name: the next reply is accepted
        drawerItem(home, R.id.my_profile);
        MyProfile profile = next(MyProfile.class);
        // The profile's content layer being shown is taken as the sign that the profile request
        // succeeded after the rename.
        await(() -> profile.findViewById(R.id.content_layer).isShown());
    }
}
