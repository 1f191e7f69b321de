package com.wellenia.myvirtualfleet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.wellenia.myvirtualfleet.activities.LoginActivity;
import com.wellenia.myvirtualfleet.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest extends AppTestBase {

    @Test
    public void signInOpensMainScreenWithDriverInDrawer() {
        Intent main = signInAsDriver();
        assertTrue(session().getBooleanPreference("IS_USER_LOGGED_IN"));
        assertEquals("jdriver", session().getPreference("CURRENT_LOGGED_IN_USERNAME"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals("Welcome jdriver", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Jamie Driver (7)", text(activity, R.id.nav_header_title));
        assertEquals("Northway Haulage", text(activity, R.id.company_name));
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        type(login.get(), R.id.username, "jdriver");
        type(login.get(), R.id.password, "nope");
        click(login.get(), R.id.login_btn);
        waitForCall("POST", "users/sign_in");
        waitFor("message", () -> "Invalid login or password.".equals(snackbarText(login.get())));
        assertFalse(login.get().isFinishing());
    }
}
