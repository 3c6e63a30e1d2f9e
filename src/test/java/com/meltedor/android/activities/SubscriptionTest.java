package com.meltedor.android.activities;

import static com.meltedor.android.AppDriver.follow;
import static com.meltedor.android.AppDriver.screenText;
import static com.meltedor.android.AppDriver.signIn;
import static com.meltedor.android.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.AppDriver;
import com.meltedor.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.event.SubscriptionEvent;
import app.event.SubscriptionTracker;
import app.network.SubscriptionService;
import app.prefs.Preferences;
import backend.StubServer;
import backend.User;

/** Buying a subscription, and the status checks of SubscriptionService it rests on. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    private static final String NUMBER = "923456781";
    private StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.startSignedOut();
    }

    @After
    public void tearDown() {
        AppDriver.stop(server);
    }

    private User user() {
        return server.users.values().iterator().next();
    }

    /** Waits for the payment status screen, which shows the failure and offers Retry. */
    static void waitForFailedPayment(android.app.Activity screen) {
        waitUntil("the failed payment", () -> screenText(screen).contains(screen.getString(R.string.low_balance_head)));
        String text = screenText(screen);
        assertTrue(text, text.contains(screen.getString(R.string.status_payment_fail))
                && text.contains(screen.getString(R.string.retry_btn_text)));
    }

    /**
     * The billing stand-in takes the airtime payment as in process; the status check the app then
     * runs finds it failed, and the payment status screen says so. Nothing is granted.
     */
    @Test
    public void subscribeWithoutAirtimeFails() {
        SubscriptionActivity subscription = follow(signIn(server, NUMBER), SubscriptionActivity.class);
        waitUntil("the packs", () -> screenText(subscription).contains("Weekly"));
        subscription.findViewById(R.id.action_card).performClick();
        waitForFailedPayment(subscription);

        Context app = RuntimeEnvironment.getApplication();
        assertEquals("5", Preferences.getInstance(app).getString("subscriptionStatus"));
        assertEquals("", Preferences.getInstance(app).getString("packId"));
        assertEquals("5", user().subscriptionStatus);
        assertEquals("", user().packId);
        assertNull(shadowOf(subscription).getNextStartedActivity());
    }

    /**
     * A promo code goes with the voucher pack: a blank one is refused, a saved one selects that
     * pack and is offered again, and choosing another pack drops it. Paying with a code fails too.
     */
    @Test
    public void promoCodeGoesWithTheVoucherPack() {
        SubscriptionActivity subscription = follow(signIn(server, NUMBER), SubscriptionActivity.class);
        waitUntil("the packs", () -> screenText(subscription).contains("Weekly"));
        RecyclerView packs = subscription.findViewById(R.id.pack_list);
        ProfileTest.select(packs, 1);
        waitUntil("the monthly pack", () -> screenText(subscription).contains("Music videos"));
        TextView promo = subscription.findViewById(R.id.promo_code);
        promo.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ShadowToast.reset();
        dialog.findViewById(R.id.status_action_card).performClick();
        assertEquals(subscription.getString(R.string.empty_voucher_text), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.voucher_code_edit)).setText("GIFT-1");
        dialog.findViewById(R.id.status_action_card).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(subscription.getString(R.string.voucher_edit_text), promo.getText().toString());
        assertTrue(screenText(subscription).contains("7 days"));

        promo.performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals("GIFT-1", ((EditText) again.findViewById(R.id.voucher_code_edit)).getText().toString());
        again.dismiss();
        ProfileTest.select(packs, 1);
        assertEquals(subscription.getString(R.string.promo_code_text), promo.getText().toString());

        promo.performClick();
        Dialog last = ShadowDialog.getLatestDialog();
        ((EditText) last.findViewById(R.id.voucher_code_edit)).setText("GIFT-2");
        last.findViewById(R.id.status_action_card).performClick();
        subscription.findViewById(R.id.action_card).performClick();
        waitForFailedPayment(subscription);
    }

    /**
     * With a free pack on offer (freeSubscription not "0") the free pack shows first, without Skip;
     * Continue leads to the paid packs, whose payment the stand-in refuses like any other.
     */
    @Test
    public void freePackShowsFirst() {
        follow(signIn(server, NUMBER), SubscriptionActivity.class);
        Preferences.getInstance(RuntimeEnvironment.getApplication()).putString("freeSubscription", "1");
        SubscriptionActivity subscription = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        waitUntil("the free pack", () -> screenText(subscription).contains("Your first week is free"));
        waitUntil("the free pack's header", () -> screenText(subscription).contains("Free for new users"));
        assertEquals(View.GONE, subscription.findViewById(R.id.skip_btn).getVisibility());
        assertTrue(screenText(subscription).contains(subscription.getString(R.string.continue_btn_text)));

        subscription.findViewById(R.id.action_card).performClick();
        waitUntil("the paid packs", () -> screenText(subscription).contains("Weekly"));
        assertEquals(View.VISIBLE, subscription.findViewById(R.id.skip_btn).getVisibility());
        subscription.findViewById(R.id.action_card).performClick();
        waitUntil("the failed payment", () -> screenText(subscription).contains(subscription.getString(R.string.retry_btn_text)));
        assertEquals("5", user().subscriptionStatus);
    }

    /**
     * The status check follows what the backend says of the user's pack: "1" succeeds with the
     * pack's price and validity, "5" fails (as a change of plan when it is one), an unsubscription
     * is done on "5" and delayed on "6", and a status still "4" once waitTime has passed is
     * reported in process.
     */
    @Test
    public void statusCheckReportsTheBackendsStatus() {
        Context app = follow(signIn(server, NUMBER), SubscriptionActivity.class);
        List<Object[]> events = new ArrayList<>();
        SubscriptionTracker tracker = (event, message, data) -> events.add(new Object[]{event, message, data});

        user().packId = "11";
        user().subscriptionStatus = "1";
        assertEquals(SubscriptionEvent.SUBSCRIPTION_SUCCESSFUL, check(app, "1", false, tracker, events)[0]);
        Object[] data = (Object[]) events.get(events.size() - 1)[2];
        assertEquals("1", data[0]);
        assertEquals("300", data[1]);
        assertEquals("7", data[2]);

        user().subscriptionStatus = "5";
        assertEquals(SubscriptionEvent.SUBSCRIPTION_UNSUCCESSFUL, check(app, "1", false, tracker, events)[0]);
        assertEquals(SubscriptionEvent.CHANGE_SUBSCRIPTION_UNSUCCESSFUL, check(app, "1", true, tracker, events)[0]);
        assertEquals(SubscriptionEvent.UNSUBSCRIPTION_SUCCESSFUL, check(app, "2", false, tracker, events)[0]);
        user().subscriptionStatus = "6";
        assertEquals(SubscriptionEvent.UNSUBSCRIPTION_DELAYED, check(app, "2", false, tracker, events)[0]);

        user().subscriptionStatus = "4";
        Preferences.getInstance(app).putInt("waitTime", 30);
        Preferences.getInstance(app).putInt("checkTime", 10);
        assertEquals(SubscriptionEvent.SUBSCRIPTION_IN_PROCESS, check(app, "1", false, tracker, events)[0]);
    }

    private static Object[] check(Context app, String operation, boolean changePlan, SubscriptionTracker tracker,
                                  List<Object[]> events) {
        events.clear();
        SubscriptionService.startSubscription(app, operation, 6, "1", "11", "1", 0, changePlan, (e, m, d) -> { });
        SubscriptionService.checkSubscriptionStatus(app, operation, "1", "11", "1", tracker);
        waitUntil("the status check", () -> !events.isEmpty());
        return events.get(0);
    }
}
