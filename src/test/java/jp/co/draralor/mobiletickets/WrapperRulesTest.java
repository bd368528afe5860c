/*
 * Tests the wrapper's rules without going through any screen. One test covers login parameter
 * checks and the parsing of raw "status::body" answers by the JWT and ticket-login tasks. The
 * other test covers the error codes for expired, missing and live tickets, and the refusal of a
 * device switch while a ticket is in use. Both tests run against accounts written into the stub
 * data files.
 */
package jp.co.draralor.mobiletickets;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.draralor.mobiletickets.error.JMTError;

import static jp.co.draralor.mobiletickets.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;

/** The wrapper's login steps and error codes, and its ticket state checks. */
@RunWith(RobolectricTestRunner.class)
public class WrapperRulesTest {
    /**
     * This maps an await result to its JMTError code, and to 0 for any other answer, so a single
     * assertEquals can check either outcome.
     */
    private static int code(Object answer) {
        return answer instanceof JMTError ? ((JMTError) answer).code : 0;
    }

    /** What GetJWTTask / JTicketLoginTask make of an answer "status::body": the token or true, else the error code. */
    private static Object jwt(String answer) {
        // onPostExecute is called directly on this thread with a prepared answer, so only the
        // parsing of the answer runs and no request is sent.
        Object[] out = {null};
        new GetJWTTask("1", "s", new GetJWTTask.Listener() {
            public void onSuccess(String token) { out[0] = token; }
            public void onFailed(JMTError error) { out[0] = error.code; }
        }).onPostExecute(answer);
        return out[0];
    }

    /**
     * This works the same way as jwt, for the ticket-login task: it yields the Boolean on success
     * and otherwise the error code.
     */
    private static Object ticketLogin(String answer) {
        Object[] out = {null};
        new JTicketLoginTask("1", "u", "d", new JTicketLoginTask.Listener() {
            public void onSuccess(Boolean ok) { out[0] = ok; }
            public void onFailed(JMTError error) { out[0] = error.code; }
        }).onPostExecute(answer);
        return out[0];
    }

    @Test
    public void loginStepsAndErrorCodes() throws Exception {
        String noMail = SdkTestSupport.newEid();
        SdkTestSupport.addUser(noMail, "");
        Application app = SdkTestSupport.logInApp(noMail);
        JMTSDK.setEnvironment(JMTSDK.RELEASE);
        JMTSDK.init(app);
        // With an empty service id the wrapper answers JID_INVALID_PARAMETER. With "jtpand", the
        // account added with an empty mail gives JID_NO_EMAIL_ADDRESS.
        assertEquals("no service id", JMTError.JID_INVALID_PARAMETER, code(await(l -> JMTSDK.login(noMail, "", false, l))));
        assertEquals("no mail address", JMTError.JID_NO_EMAIL_ADDRESS, code(await(l -> JMTSDK.login(noMail, "jtpand", false, l))));

        // A 200 status with a body yields that body as the token. A 503 maps to the server-error
        // code. A 200 whose body carries an NG ResultCode, a null answer, and a 200 with an empty
        // body all map to the unknown-error code.
        assertEquals("tok", jwt("200::tok"));
        assertEquals(JMTError.JID_SERVER_SYSTEM_ERROR, jwt("503::busy"));
        assertEquals(JMTError.JID_UNKNOWN_ERROR, jwt("200::<Result><ResultCode>NG</ResultCode></Result>"));
        assertEquals(JMTError.JID_UNKNOWN_ERROR, jwt(null));
        assertEquals("an empty answer", JMTError.JID_UNKNOWN_ERROR, jwt("200::"));
        // status_code "000" means success and "230" means failed authentication. A 500 status or a
        // body that is not JSON both give JTICKET_UNKNOWN_ERROR.
        assertEquals(Boolean.TRUE, ticketLogin("200::{\"response_info\":{\"status_code\":\"000\"}}"));
        assertEquals(JMTError.JTICKET_AUTHENTICATION_FAILED, ticketLogin("200::{\"response_info\":{\"status_code\":\"230\",\"error_message\":\"x\"}}"));
        assertEquals(JMTError.JTICKET_UNKNOWN_ERROR, ticketLogin("500::down"));
        assertEquals(JMTError.JTICKET_UNKNOWN_ERROR, ticketLogin("200::not json"));

        // newEid returns the same 9 digits for two calls within one 10 ms step, so the appended
        // "1" keeps this 10-digit account apart from the account above.
        String eid = SdkTestSupport.newEid() + "1";
        SdkTestSupport.addUser(eid, eid + "@example.com");
        SdkTestSupport.logInSdk(app, eid);
        // The wrapper is already logged in from logInSdk, so logging in again is refused with
        // ALREADY_LOGGED_IN.
        assertEquals("a second login", JMTError.ALREADY_LOGGED_IN, code(await(l -> JMTSDK.login(eid, "jtpand", false, l))));
    }

    @Test
    public void ticketStateChecks() throws Exception {
        String eid = SdkTestSupport.newEid();
        SdkTestSupport.addUser(eid, eid + "@example.com");
        // An expiry of -60,000 ms puts this ticket one minute in the past.
        SdkTestSupport.addPaidTicket(eid, "X" + eid, "Expired pass", "-", -60_000L);
        SdkTestSupport.addPaidTicket(eid, "L" + eid, "Live pass", "-", 3_600_000L);
        Application app = SdkTestSupport.logInApp(eid);
        SdkTestSupport.logInSdk(app, eid);
        // The wallet is synced first, because the checks below look tickets up by their
        // e_ticket_id, which is "E-" followed by the code.
        await(JMTSDK::syncWallet);

        assertEquals("expired: final state", JMTError.TICKET_USED_OR_EXPIRED, code(await(l -> JMTSDK.getTicketValidFrom("E-X" + eid, l))));
        assertEquals(JMTError.TICKET_USED_OR_EXPIRED, code(await(l -> JMTSDK.activateTicket("E-X" + eid, l))));
        assertEquals("not in the wallet", JMTError.TICKET_NOT_FOUND, code(await(l -> JMTSDK.getTicketValidTo("E-none", l))));
        assertEquals(Boolean.TRUE, await(l -> JMTSDK.activateTicket("E-L" + eid, l)));

        // Clearing the SDK's shared preferences and starting the wrapper afresh makes the next
        // login look like one from a new device. Because the live ticket was just activated, that
        // login with the switch flag false is refused.
        app.getSharedPreferences("com.belsavik.justride.sdk", 0).edit().clear().commit(); // a second device
        JMTSDK.init(SdkTestSupport.logInApp(eid));
        assertEquals("a ticket in use: no device switch", JMTError.LOGGED_INTO_ANOTHER_DEVICE, code(await(l -> JMTSDK.login(eid, "jtpand", false, l))));
    }
}
