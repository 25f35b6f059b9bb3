package com.TalviMex.android.BetterThink.mainclasses;

import com.TalviMex.android.BetterThink.ServerTest;
import com.TalviMex.android.BetterThink.database.DatabaseManager;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

import org.junit.Before;

/** A signed-in paid student (Ravi Kumar, beta id 5001, user id 3001) and what the screens show. */
public abstract class StudentTest extends ServerTest {

    /** Each test starts with an empty app database (the app keeps one open in a static). */
    @Before
    public void newDatabase() {
        DatabaseManager.instance = null;
    }

    protected void signInStudent() {
        signIn("ravi.kumar", "5001");
        PreferenceHelper.putString(app, "user_id", "3001");
        PreferenceHelper.putString(app, "account_type", "1");
        PreferenceHelper.putString(app, "c_name", "Ravi Kumar");
        PreferenceHelper.putString(app, "password", "secret123");
    }

}
