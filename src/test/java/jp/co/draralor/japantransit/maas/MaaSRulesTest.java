/*
 * Tests the ticket rules that MaaS applies: which weekdays a ticket may be used on, whether a
 * ticket is valid at the current time, how purchased tickets split into current and used lists
 * while unpaid ones are dropped, and the total cancel fee. Before each test, TicketStore gives the
 * test a new account id and a signed package. After each test, that account's ticket list is
 * emptied. The server-backed tests log in, write purchases to the file store, and run the MaaS
 * suspend functions through runBlocking. They then read the lists and the ticket that
 * MaaS.INSTANCE keeps.
 */
package jp.co.draralor.japantransit.maas;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import jp.co.draralor.japantransit.maas.jticket.AvailableDayType;
import jp.co.draralor.japantransit.maas.jticket.Ticket;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the ticket jobs rest on: days a ticket may be used, validity in time, used-ticket split, cancel fee. */
@RunWith(RobolectricTestRunner.class)
public class MaaSRulesTest {
    /**
     * Robolectric's application, passed as the Context to the MaaS calls that need one.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A new account id per test keeps tickets from earlier tests out of the shared store. The
     * package is signed before logIn passes the account id to CryptUtils.encrypt.
     */
    @org.junit.Before
    public void newAccount() {
        TicketStore.newEid();
        TicketStore.signed();
    }

    @After
    public void clearTickets() throws Exception {
        // Writes an empty list under the current account id.
        TicketStore.tickets(new org.json.JSONObject[0]);
    }

    /**
     * Formats the current time plus the given minutes, for example time(-1) for one minute ago, in
     * the "yyyy-MM-dd HH:mm:ss" form that the ticket fields use.
     */
    private static String time(int addMinutes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, addMinutes);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN).format(c.getTime());
    }

    @Test
    public void availableDaysAllowOrExcludeToday() {
        // DAY_OF_WEEK runs from 1 to 7, so subtracting 1 indexes values(): a Monday (2) picks
        // index 1.
        int today = AvailableDayType.values()[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1].getRawValue();
        // Any weekday that is not today: Sun, or Mon when today is Sun.
        int otherDay = today == AvailableDayType.Sun.getRawValue() ? AvailableDayType.Mon.getRawValue() : AvailableDayType.Sun.getRawValue();
        // The assertions fix the rules: 0 means every day, a positive value allows the days ORed
        // into it, and a negated value excludes that day.
        assertTrue("every day", MaaS.INSTANCE.isAvailableTicket(0));
        assertTrue("today listed", MaaS.INSTANCE.isAvailableTicket(today | otherDay));
        assertFalse("only another day", MaaS.INSTANCE.isAvailableTicket(otherDay));
        assertFalse("today excluded", MaaS.INSTANCE.isAvailableTicket(-today));
        assertTrue("another day excluded", MaaS.INSTANCE.isAvailableTicket(-otherDay));
    }

    @Test
    public void aTicketIsValidBetweenItsActivationAndExpiry() {
        // An activation time of "-" means the ticket is not used yet, so only the expiry decides.
        Ticket t = new Ticket();
        t.setActivate_time("-");
        t.setExpire_time(time(60));
        assertTrue("not used yet, not expired", MaaS.INSTANCE.isValid(t));
        t.setExpire_time(time(-1));
        assertFalse("expired", MaaS.INSTANCE.isValid(t));
        t.setActivate_time(time(-30));
        t.setExpire_time(time(30));
        assertTrue("in use", MaaS.INSTANCE.isValid(t));
        // An activation time in the future also makes the ticket invalid.
        t.setActivate_time(time(10));
        assertFalse("activated later than now", MaaS.INSTANCE.isValid(t));
    }

    @Test
    public void theListSplitsValidFromUsedTicketsAndLeavesUnpaidOut() throws Exception {
        TicketStore.logIn();
        // The three purchases are a paid ticket still valid, a paid ticket expired two hours ago
        // after activation ten hours ago, and an unpaid one.
        TicketStore.tickets(TicketStore.purchase("2001-1", "BUS1DAY", true, time(120)),
                TicketStore.purchase("2002-1", "BUS1DAY", true, time(-120)).put("activate_time", time(-600)),
                TicketStore.purchase("2003-1", "TKYPASS", false, time(120)));
        // runBlocking lets Java call the suspend function, with the lambda passing the
        // continuation through. The result comes back boxed, and 0 means success.
        int rt = (Integer) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> MaaS.INSTANCE.getPurchasedTicketList(app, "", "", "", "", cont));
        assertEquals(0, rt);
        assertEquals(1, MaaS.INSTANCE.getMyTickets().size());
        assertEquals("2001-1", MaaS.INSTANCE.getMyTickets().get(0).getTicket_code());
        assertEquals(1, MaaS.INSTANCE.getUsedTickets().size());
        assertEquals("2002-1", MaaS.INSTANCE.getUsedTickets().get(0).getTicket_code());

        // Only the unpaid purchase is left, so the account holds no ticket.
        TicketStore.tickets(TicketStore.purchase("2003-1", "TKYPASS", false, time(120)));
        rt = (Integer) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> MaaS.INSTANCE.isNotFirst(app, cont));
        // isNotFirst is expected to return this code when no paid ticket exists.
        assertEquals("an unpaid purchase is no ticket", -94000, rt);
    }

    @Test
    public void theCancelFeeIsEachPriceTypesCountTimesItsFee() throws Exception {
        TicketStore.logIn();
        TicketStore.tickets(TicketStore.purchase("3001-1", "TKYPASS", true, time(120)));
        int rt = (Integer) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> MaaS.INSTANCE.getPurchasedTickets(app, "3001-1", cont));
        assertEquals(0, rt);
        // TicketStore.purchase sets price_type_nums {"1":2,"2":1}. With fees of 200 and 100 for
        // those types, the total is 2×200 + 1×100 = 500.
        assertEquals("2 adults x 200 + 1 child x 100", 500, MaaS.INSTANCE.getTotalCancelFee(MaaS.INSTANCE.getMyTicket()));
    }
}
