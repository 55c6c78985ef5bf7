/*
 * Drives the Home screen (BaseStartActivity with HomeFragment) under Robolectric against the stub
 * server. setUp starts the server and clears four private singletons and the cached
 * DeveloperPreferences prices, so each test loads its start data anew. start builds the activity;
 * when the server is meant to be up, it waits for the promo flag, the templates and the
 * preferences, then dismisses the overlay dialog. idle moves the main looper's clock so timed page
 * scrolls and delayed work run. Each test then checks views, dialogs and the activities Home
 * starts, read in order from Robolectric's record.
 */
package com.zalrolix.wrenda.workflow.pages.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.alnoro.freeprints.CheckoutManager;
import com.alnoro.freeprints.workflow.pages.home.BaseStartActivity;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoActivity;
import com.zalrolix.testing.MediaStoreProvider;
import com.zalrolix.testing.StubServer;
import com.zalrolix.wrenda.PurpleRainApp;
import com.zalrolix.wrenda.helper.PremadeBooksHelper;
import com.zalrolix.wrenda.info.DeveloperPreferences;
import com.zalrolix.wrenda.info.Preference;
import com.zalrolix.wrenda.mode.PhotoBookManager;
import com.zalrolix.wrenda.mode.TemplateManager;
import com.zalrolix.wrenda.tools.AppPreferences;
import com.zalrolix.wrenda.tools.UrlDialog;
import com.zalrolix.wrenda.utilities.networking.AppConfigManager;
import com.zalrolix.wrenda.utilities.networking.PhotoBookAPI;
import com.zalrolix.wrenda.workflow.pages.account.SigninActivity;
import com.zalrolix.wrenda.workflow.pages.addressbook.EditAddressActivity;
import com.zalrolix.wrenda.workflow.pages.addressbook.ReviewAddressActivity;
import com.zalrolix.wrenda.workflow.pages.designphotobook.WDDesignPhotoBookActivity;
import com.zalrolix.wrenda.workflow.pages.myprojects.WDMyProjectsActivity;
import com.zalrolix.wrenda.workflow.pages.shoppingbasket.WDShoppingBasketActivity;
import com.zalrolix.wrendaes.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Set only in start, so every test must call start before tearDown pauses, stops and destroys
     * the activity.
     */
    private ActivityController<BaseStartActivity> controller;
    private BaseStartActivity activity;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Each sInstance is private; setting it to null makes the next getInstance build a fresh
        // object with no state from earlier tests.
        for (Class<?> c : new Class<?>[]{TemplateManager.class, AppConfigManager.class, PremadeBooksHelper.class, PhotoBookManager.class}) {
            Field field = c.getDeclaredField("sInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // The static prices are cleared too, so price data from an earlier test does not carry
        // over.
        Field prices = DeveloperPreferences.class.getDeclaredField("prices");
        prices.setAccessible(true);
        prices.set(null, null);
        PurpleRainApp.shouldRegisterDevice = true;
        // Clears any shipping address left by an earlier test; the cart routing checked later
        // depends on starting without one.
        CheckoutManager.getInstance().putShippingAddress(null);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** Starts Home and, with the server up, waits for the start data and closes the promo overlay. */
    private void start(boolean serverUp) throws Exception {
        controller = Robolectric.buildActivity(BaseStartActivity.class).setup();
        activity = controller.get();
        if (serverUp) {
            // All three loads must have finished before the latest dialog is taken as the promo
            // overlay and dismissed.
            assertTrue(StubServer.await(() -> AppConfigManager.getInstance().isPODialogShowingOnHome()
                    && TemplateManager.getInstance().isReady() && DeveloperPreferences.isReady(), 10000));
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    /** Runs what is due now, then what falls due within millis. */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String title(AlertDialog dialog) {
        // Reads the shown title from AppCompat's alertTitle view inside the dialog.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private Intent started(Class<?> screen) {
        // Each call takes the next started intent from Robolectric's record, so calls in a row
        // check the order of screens. A missing start makes intent null and fails the test.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void setPremadeStatus(String status) throws Exception {
        // A one-element array, because the anonymous callback cannot assign a local boolean.
        final boolean[] done = {false};
        PhotoBookAPI.getsInstance().preMadeBookUpdateStatus(null, status, new PhotoBookAPI.APICallBack() {
            public void onSuccess(JSONObject response) {
                done[0] = true;
            }

            public void onFailed(JSONObject errorObj) {
            }
        });
        assertTrue(StubServer.await(() -> done[0], 5000));
    }

    @Test
    public void welcomePagesScrollWithDotsAndStopWhileTheInfoDialogIsOpen() throws Exception {
        start(true);
        // start must have sent a call whose only field is this device's install id.
        assertTrue(StubServer.records().toString().contains("{\"install_id\":\"" + Preference.getInstallID() + "\"}"));
        ViewPager pager = activity.findViewById(R.id.welcome_fragment_viewpager);
        assertTrue(StubServer.await(() -> pager.getAdapter().getCount() > 0, 5000));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.indicator).getVisibility());
        // The pager begins at the middle of its count; for example, a count of 10 starts at item
        // 5.
        int middle = pager.getAdapter().getCount() / 2;
        assertEquals(middle, pager.getCurrentItem());
        // Four seconds of looper time move the pager one page forward.
        idle(4000);
        assertEquals(middle + 1, pager.getCurrentItem());

        // The Home fragment is the first fragment in the activity's manager.
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().getFragments().get(0);
        home.showDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UrlDialog && dialog.isShowing());
        // While the info dialog is open, eight seconds pass and the page does not move.
        idle(8000);
        assertEquals(middle + 1, pager.getCurrentItem());
        dialog.dismiss();
        // After the dialog closes, scrolling resumes with one page per four seconds.
        idle(4000);
        assertEquals(middle + 2, pager.getCurrentItem());
    }

    @Test
    public void welcomePagesScrollAgainWhenHomeComesBack() throws Exception {
        start(true);
        ViewPager pager = activity.findViewById(R.id.welcome_fragment_viewpager);
        assertTrue(StubServer.await(() -> pager.getAdapter().getCount() > 0, 5000));
        // A full stop and restart; the item is read after it, so the check is that auto-scroll
        // restarts from wherever the cycle left the pager.
        controller.pause().stop().start().resume();
        int item = pager.getCurrentItem();
        idle(4000);
        assertEquals(item + 1, pager.getCurrentItem());
    }

    @Test
    public void emergencyBannerFollowsTheStoredJson() throws Exception {
        // The banner is read from the stored JSON when Home starts, so no server is needed.
        AppPreferences.instance().putString("homeBanner", "{\"emergency_banner\":{\"text\":\"Closed Monday\"}}");
        start(false);
        TextView banner = activity.findViewById(R.id.homeBanner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Closed Monday", banner.getText().toString());

        // A value that is not JSON hides the banner instead of keeping the old text.
        AppPreferences.instance().putString("homeBanner", "not json");
        // sendBroadcastSync delivers before it returns, so the next line already sees the result.
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent("showHomeBanner"));
        assertEquals(View.GONE, banner.getVisibility());

        // a paused Home no longer listens
        controller.pause();
        AppPreferences.instance().putString("homeBanner", "{\"emergency_banner\":{\"text\":\"Open\"}}");
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent("showHomeBanner"));
        assertEquals(View.GONE, banner.getVisibility());
        // On resume Home reads the stored JSON again, so the text set while paused appears.
        controller.resume();
        assertEquals("Open", banner.getText().toString());
    }

    @Test
    public void getStartedRetryOpensThePickerOnceTheServerIsBackThenTheDesigner() throws Exception {
        MediaStoreProvider.install();
        System.setProperty("server.url", "http://localhost:1/");
        start(false);
        // With the server unreachable, tapping start shows the price error dialog.
        activity.findViewById(R.id.startinfo).performClick();
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.strGetPriceErrorTitle), title(error));

        // The server comes back; the user waits a few seconds and taps "Try again" once.
        StubServer.start();
        // Eight one-second clock steps, each followed by a 200 ms real pause (the condition is
        // never true), so background replies from the revived server can land between clock steps.
        for (int second = 0; second < 8; second++) {
            idle(1000);
            StubServer.await(() -> false, 200);
        }
        // One tap on the positive button; idle(0) then runs the work it posted.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent picker = started(SelectPhotoActivity.class);

        // The picker is built from the exact intent Home sent, so its extras reach it.
        SelectPhotoActivity pickerScreen = Robolectric.buildActivity(SelectPhotoActivity.class, picker).setup().get();
        pickerScreen.findViewById(com.zalrolix.resources.R.id.fplib_done).performClick();
        started(WDDesignPhotoBookActivity.class);
        // Confirming in the picker created exactly one book.
        assertEquals(1, PhotoBookManager.getInstance().allPhotoBooks().size());
    }

    @Test
    public void myBooksOpensTheNewPremadeBooksTab() throws Exception {
        // Status "normal" makes the premade books count as new for this start.
        setPremadeStatus("normal");
        PhotoBookManager.getInstance().createPhotoBook(false, false);
        start(true);
        assertTrue(StubServer.await(() -> PremadeBooksHelper.getInstance().hasNewPremadeBooks(), 5000));
        // Tapping the button must open My Projects on the premade tab.
        activity.findViewById(R.id.continueprebook).performClick();
        Intent intent = started(WDMyProjectsActivity.class);
        assertEquals("freeprintsbooks", intent.getStringExtra("subjump"));
        assertTrue(intent.getBooleanExtra("show_premadebook_tab", false));
        // The tap also stores has_click_mybooks as true.
        assertTrue(AppPreferences.instance().getBoolean("has_click_mybooks", false));
    }

    @Test
    public void newPremadeBadgeAndTipSendTheStatusOnce() throws Exception {
        setPremadeStatus("normal");
        AppPreferences.instance().putString("account_email", "ann@example.com");
        // The records are taken as text; length minus one drops the closing bracket, so the
        // substring later covers only records added after this point.
        int before = StubServer.records().toString().length() - 1;
        start(true);
        View badge = activity.findViewById(R.id.image_new);
        assertTrue(StubServer.await(() -> badge.getVisibility() == View.VISIBLE, 5000));
        TextView padTip = activity.findViewById(R.id.pad_continue_tip);
        assertEquals(activity.getString(R.string.TXT_PREMADE_FROM_FREEPRINTS_AND_INSTAGRAM), padTip.getText().toString());
        // The shown flag is stored under the account email followed by "_premade_shown".
        assertTrue(StubServer.await(() -> AppPreferences.instance().getBoolean("ann@example.com_premade_shown", false), 5000));

        // The resume and the refresh broadcast are two more chances to resend; the count below
        // must still be one.
        controller.pause().resume();
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent("refresh_premadebook_homebadge"));
        // A 500 ms pause, since the condition is never true, lets any extra request reach the
        // stub.
        StubServer.await(() -> false, 500);
        String sent = StubServer.records().toString().substring(before);
        // Splitting on the marker gives one more piece than the number of matches; one match gives
        // 2 pieces.
        assertEquals(1, sent.split("\"status\":\"home_view\"").length - 1);
    }

    @Test
    public void cartCountAndTapRoutedByAccountAndAddress() throws Exception {
        // Ten saved books, none of them in the cart yet.
        for (int i = 0; i < 10; i++) {
            PhotoBookManager.getInstance().createPhotoBook(false, false);
        }
        start(true);
        View cart = activity.findViewById(R.id.cart_container);
        TextView number = activity.findViewById(R.id.cart_number);
        // With an empty cart, the count is hidden, the icon sits at half opacity, and a tap opens
        // nothing.
        assertEquals(View.GONE, number.getVisibility());
        assertEquals(0.5f, activity.findViewById(R.id.cart_home).getAlpha(), 0);
        cart.performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        JSONArray ids = new JSONArray();
        for (PhotoBookManager.PremadeBook book : PhotoBookManager.getInstance().allPhotoBooks()) {
            ids.put(book.id);
        }
        AppPreferences.instance().putString("pbcart", ids.toString());
        // The resume reads the new cart; a second cycle checks that a repeated refresh keeps the
        // text size.
        controller.pause().resume();
        float size = number.getTextSize();
        controller.pause().resume();
        assertEquals("10", number.getText().toString());
        assertEquals(size, number.getTextSize(), 0);

        // With no account email stored, the tap goes to sign-in and forwards to the basket
        // afterwards.
        cart.performClick();
        Intent signin = started(SigninActivity.class);
        assertEquals("WDShoppingBasketActivity", signin.getStringExtra("ForwardPage"));

        // With an account but no address book, the tap opens address entry for a new user.
        AppPreferences.instance().putString("account_email", "ann@example.com");
        cart.performClick();
        Intent edit = started(EditAddressActivity.class);
        assertEquals(EditAddressActivity.ACTION_NEW_USER, edit.getAction());

        // With an address book, the tap copies the selected entry, index 0, into CheckoutManager
        // and opens the review screen.
        AppPreferences.instance().putString("account_address_book", "{\"addresses\":[{\"city\":\"Leeds\"}],\"selected\":0}");
        cart.performClick();
        started(ReviewAddressActivity.class);
        assertEquals("Leeds", CheckoutManager.getInstance().getShippingAddress().get("city"));

        // Now that a shipping address is set, the tap goes straight to the basket.
        cart.performClick();
        started(WDShoppingBasketActivity.class);
    }

    @Test
    public void priceErrorRetryUpdatesThePricesAndOpensTheBasket() throws Exception {
        // A cart book, an account and an address are all set up, so only the missing prices can
        // stop the basket from opening.
        PhotoBookManager.getInstance().createPhotoBook(false, false);
        AppPreferences.instance().putString("pbcart", "[\"" + PhotoBookManager.getInstance().allPhotoBooks().get(0).id + "\"]");
        AppPreferences.instance().putString("account_email", "ann@example.com");
        CheckoutManager.getInstance().putShippingAddress(Collections.singletonMap("city", "Leeds"));
        System.setProperty("server.url", "http://localhost:1/");
        start(false);
        // A 500 ms real pause lets the failing start requests finish before the tap.
        StubServer.await(() -> false, 500);
        activity.findViewById(R.id.cart_container).performClick();
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.strGetPriceErrorTitle), title(error));

        StubServer.start();
        // Retry after the server is back: the looper runs the retry, the test waits for the
        // preferences to load, then runs the looper again so the basket start that follows the
        // answer happens.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
        assertTrue(StubServer.await(DeveloperPreferences::isReady, 5000));
        idle(300);
        started(WDShoppingBasketActivity.class);
    }

    @Test
    public void chooseDialogEditsOrDuplicatesTheBook() throws Exception {
        // Writes a stored book list into the app's files folder before start, so the manager holds
        // book b1 linked to premade pm1.
        try (FileWriter writer = new FileWriter(new File(PurpleRainApp.getLastInstance().getFilesDir(), "photobooks.json"))) {
            writer.write("[{\"id\":\"b1\",\"premadeBookID\":\"pm1\"}]");
        }
        start(false);
        final int[] callbacks = {0};
        for (int choice = 0; choice < 2; choice++) {
            HomeFragment.showChooseDialog(activity, "b1", () -> callbacks[0]++);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // Choice 0, then choice 1. Both open the designer marked as coming from premade and
            // invoke the callback. Between them, one extra book appears.
            dialog.getListView().performItemClick(null, choice, choice);
            Intent designer = started(WDDesignPhotoBookActivity.class);
            assertEquals("premade", designer.getStringExtra("designphotobook_previous_screen"));
        }
        assertEquals(2, callbacks[0]);
        assertEquals(2, PhotoBookManager.getInstance().allPhotoBooks().size());
        // The current book keeps the premade id of the book it came from.
        assertEquals("pm1", PhotoBookManager.getInstance().getCurrentPhotoBook().getPremadeBookID());
    }
}
