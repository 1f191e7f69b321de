/*
 * Calls the request layer's static service methods straight against the stub server, without any
 * screen, and checks both the answers and what the stub recorded. Each call gets a fresh Outcome
 * serving as both listeners; await waits until either fires and fails unless the success listener
 * did. Server refusals such as 401, 422, 701 and 708 therefore arrive as JSON bodies on the
 * success listener, while an offline call reaches the error listener as NoConnectionError. Most
 * tests sign in first so the auth token and user name are in the session for the request headers.
 */
package com.wellenia.myvirtualfleet;

import static org.junit.Assert.*;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wellenia.myvirtualfleet.webservice.BookingService;
import com.wellenia.myvirtualfleet.webservice.ConfigurationService;
import com.wellenia.myvirtualfleet.webservice.LoginService;
import com.wellenia.myvirtualfleet.webservice.MyVirtualFleetRequestService;
import com.wellenia.myvirtualfleet.webservice.RegisterService;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubApiServer;

/** The request layer's public calls against the stub, and the stub server's rules. */
@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest extends AppTestBase {

    /** What a call handed to its listeners: the answer, or the error. */
    private static class Outcome implements Response.Listener<JSONObject>, Response.ErrorListener {
        /**
         * Null means no callback yet; a later callback would overwrite an earlier one.
         */
        final AtomicReference<Object> result = new AtomicReference<>();

        @Override
        public void onResponse(JSONObject response) {
            result.set(response);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            result.set(error);
        }
    }

    private JSONObject await(Outcome outcome) {
        waitFor("answer", () -> outcome.result.get() != null);
        // The message includes the stored value, so a VolleyError shows up in the failure text.
        assertTrue("listener, not error listener: " + outcome.result.get(), outcome.result.get() instanceof JSONObject);
        return (JSONObject) outcome.result.get();
    }

    /**
     * Wraps the checked JSONException in an AssertionError so JSON literals can be built inline.
     */
    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * change is raw JSON placed under booking_status, such as {"accepted":true}.
     */
    private JSONObject statusUpdate(String id, String change) {
        Outcome outcome = new Outcome();
        BookingService.statusUpdate(app, id, false, json("{\"booking_status\":" + change + "}"), outcome, outcome);
        return await(outcome);
    }

    private void signIn() {
        Outcome outcome = new Outcome();
        // Only the answer's authentication token and user name go into the session, the two values
        // the later header checks look for.
        LoginService.login(app, json("{\"user\":{\"login\":\"jdriver\",\"password\":\"trucks4ever\"}}"), outcome, outcome);
        JSONObject user = await(outcome).optJSONObject("user");
        session().setPreference("AUTH_TOKEN", user.optString("authentication_token"));
        session().setPreference("CURRENT_LOGGED_IN_USERNAME", user.optString("username"));
    }

    @Test
    public void aBookingMovesFromAcceptedToDeliveredInOrder() throws Exception {
        signIn();
        Outcome list = new Outcome();
        HashMap<String, String> page = new LinkedHashMap<>();
        page.put("page", "1");
        page.put("size", "20");
        BookingService.activeBookings(app, page, list, list);
        // The first page of size 20 must come back full.
        assertEquals(20, await(list).getJSONArray("active_bookings").length());

        // Jumping to pick_up before acceptance is refused with 422; the five steps must then each
        // be accepted in order, each answer echoing its step as true.
        JSONObject early = statusUpdate("102", "{\"pick_up\":true}");
        assertEquals(422, early.getJSONObject("error").getInt("code"));
        for (String step : new String[]{"accepted", "pick_up", "loaded", "delivery", "delivered"}) {
            JSONObject answer = statusUpdate("102", "{\"" + step + "\":true}");
            assertTrue(step, answer.getJSONObject("booking_status").getBoolean(step));
        }
        Outcome count = new Outcome();
        com.wellenia.myvirtualfleet.webservice.DriverService.activeBookingsCount(app, count, count);
        // After booking 102 is delivered the stub reports an active count of 22 and two history
        // entries.
        assertEquals(22, await(count).getInt("count"));
        Outcome history = new Outcome();
        BookingService.historyBookings(app, page, history, history);
        assertEquals(2, await(history).getJSONArray("historic_bookings").length());

        // Booking 104 and the unknown id 999 are refused with codes 701 and 708 in the body.
        assertEquals(701, statusUpdate("104", "{\"accepted\":true}").getJSONObject("error").getInt("code"));
        assertEquals(708, statusUpdate("999", "{\"accepted\":true}").getJSONObject("error").getInt("code"));
    }

    @Test
    public void aWrongTokenComesBackAsThe401TheHandlersRead() throws Exception {
        // A stale token with a real user name: the 401 comes back as a body with success "false"
        // on the success listener, where the handlers read it.
        session().setPreference("AUTH_TOKEN", "stale");
        session().setPreference("CURRENT_LOGGED_IN_USERNAME", "jdriver");
        Outcome outcome = new Outcome();
        BookingService.bookingsList(app, outcome, outcome);
        JSONObject answer = await(outcome);
        assertEquals("false", answer.getString("success"));
        assertEquals(401, answer.getJSONObject("error").getInt("code"));
    }

    @Test
    public void callsNoScreenMakesReachTheServerAndTheirListeners() throws Exception {
        signIn();
        Outcome all = new Outcome();
        BookingService.bookingsList(app, all, all);
        assertEquals(25, await(all).getJSONArray("bookings").length());
        // The request carries the session's user name as x-user-username.
        assertEquals("jdriver", stub.lastCall("GET", "api/v1/bookings").headers.get("x-user-username"));

        Outcome config = new Outcome();
        HashMap<String, String> query = new HashMap<>();
        query.put("app_version", "1.10.40");
        ConfigurationService.configuration(app, query, config, config);
        assertTrue(await(config).getJSONObject("configuration").getBoolean("upgrade_required"));
        // Each pair is sent as key=value followed by &, including after the last one.
        assertEquals("app_version=1.10.40&", stub.lastCall("GET", "api/v1/configuration").query);

        Outcome register = new Outcome();
        // Registration with name and email succeeds; without the email it is refused with 422.
        RegisterService.register(app, json("{\"contact\":{\"name\":\"Lee\",\"email\":\"lee@fleet.example\"}}"), register, register);
        assertEquals("true", await(register).getString("success"));
        Outcome badRegister = new Outcome();
        RegisterService.register(app, json("{\"contact\":{\"name\":\"Lee\"}}"), badRegister, badRegister);
        assertEquals(422, await(badRegister).getJSONObject("error").getInt("code"));

        Outcome unknown = new Outcome();
        LoginService.forgetPassword(app, json("{\"user\":{\"email\":\"nobody@fleet.example\"}}"), unknown, unknown);
        assertEquals("Email not found", await(unknown).getJSONObject("error").getString("message"));
        Outcome forget = new Outcome();
        LoginService.forgetPassword(app, json("{\"user\":{\"email\":\"jamie.driver@northway.example\"}}"), forget, forget);
        assertEquals("true", await(forget).getString("success"));
        Outcome reset = new Outcome();
        // The reset token comes from the stub for driver 7, so the reset must succeed, as the last
        // call and a PUT, and change the stored password.
        LoginService.resetPassword(app, json("{\"user\":{\"reset_password_token\":\"" + stub.resetTokenFor("7")
                + "\",\"password\":\"new-pass-1\",\"password_confirmation\":\"new-pass-1\"}}"), reset, reset);
        assertEquals("true", await(reset).getString("success"));
        assertEquals("PUT", stub.calls().get(stub.calls().size() - 1).method);
        assertEquals("new-pass-1", stub.driver("7").get("password").getAsString());
    }

    @Test
    public void valuesTravelWholeAndAnOfflineCallReachesItsErrorListener() throws Exception {
        Outcome config = new Outcome();
        HashMap<String, String> query = new HashMap<>();
        query.put("app_version", "1.10.40");
        // The value holds & and =; it must come back whole, and no key " co" may appear, which
        // would show it split at those characters.
        query.put("device", "Pixel 8 & co=ltd");
        ConfigurationService.configuration(app, query, config, config);
        JSONObject echoed = await(config).getJSONObject("configuration");
        assertEquals("Pixel 8 & co=ltd", echoed.getString("device"));
        assertFalse(echoed.has(" co"));

        // Offline, the call must fail before reaching the stub, so the recorded call count stays
        // the same.
        setOnline(false);
        int calls = stub.calls().size();
        Outcome offline = new Outcome();
        BookingService.bookingsList(app, offline, offline);
        waitFor("error listener", () -> offline.result.get() != null);
        assertTrue(offline.result.get() instanceof NoConnectionError);
        assertEquals(calls, stub.calls().size());
    }

    @Test
    public void getUpdatePatchAndDeleteHelpersUseTheirMethodsAndPaths() throws Exception {
        signIn();
        Outcome get = new Outcome();
        MyVirtualFleetRequestService.getObject(app, "api/v1/bookings/", 101, get, get);
        assertEquals("ORD-101", await(get).getJSONObject("booking").getString("order"));

        Outcome put = new Outcome();
        MyVirtualFleetRequestService.updateObject(app, "api/v1/bookings/", 101, json("{\"booking_status\":{\"accepted\":true}}"), put, put);
        assertTrue(await(put).getJSONObject("booking_status").getBoolean("accepted"));

        Outcome patch = new Outcome();
        // The partial update is recorded as PATCH with x-http-method-override: PATCH, and
        // driver_notes must be merged into the stub's booking 101.
        MyVirtualFleetRequestService.partialUpdateObject(app, "api/v1/bookings/", 101, json("{\"booking_status\":{\"driver_notes\":\"gate 4\"}}"), patch, patch);
        await(patch);
        StubApiServer.Call patchCall = stub.lastCall("PATCH", "api/v1/bookings/101");
        assertEquals("PATCH", patchCall.headers.get("x-http-method-override"));
        assertEquals("gate 4", stub.booking("101").getAsJsonObject("booking_status").get("driver_notes").getAsString());

        // A push token is set on driver 7 first, so the DELETE can be seen to remove it.
        stub.driver("7").addProperty("push_token", "tok-9");
        Outcome delete = new Outcome();
        MyVirtualFleetRequestService.deleteData(app, "api/v1/devices", null, delete, delete);
        await(delete);
        assertNotNull(stub.lastCall("DELETE", "api/v1/devices"));
        assertFalse(stub.driver("7").has("push_token"));

        // The multipart headers must set the content type and copy the session's AUTH_TOKEN as
        // X-User-Token.
        java.util.Map<String, String> headers = MyVirtualFleetRequestService.getMultiPartAuthHeader(app, new HashMap<>(), false);
        assertEquals("multipart/form-data", headers.get("Content-Type"));
        assertEquals(session().getPreference("AUTH_TOKEN"), headers.get("X-User-Token"));
    }
}
