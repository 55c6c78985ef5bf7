/*
 * Drives the upsell designer activity end to end under Robolectric. Each test opens it with intent
 * extras, picks a generated photo through the real picker and taps controls. It then checks the
 * preview, the singleton item state, the dialogs shown and the tracking records the stub server
 * collects. Work runs on background threads as well as the main looper, so every step is followed
 * by settle rounds. setUp clears the shared singletons so no test sees another's item, cart or
 * session.
 */
package com.zalrolix.screens.mydeals.upsell.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alnoro.freeprints.workflow.pages.home.BaseStartActivity;
import com.zalrolix.UserSession;
import com.zalrolix.common.MDCart;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoActivity;
import com.zalrolix.mydeals.R;
import com.zalrolix.screens.mydeals.upsell.MDUpsellManager;
import com.zalrolix.screens.mydeals.upsell.UpsellType;
import com.zalrolix.screens.mydeals.upsell.menu.captionmenu.WDCaptionMenuTabView;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.DynamicManager;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicItem;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicItemManager;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.DynamicTextFragment;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.DynamicUpsellFragment;
import com.zalrolix.testing.MediaStoreProvider;
import com.zalrolix.testing.StubServer;
import com.zalrolix.views.AddAnotherDialog;
import com.zalrolix.views.LiveBannerView;
import com.zalrolix.views.SizeAndCountPickerDialog;
import com.zalrolix.views.TextTouchView;
import com.zalrolix.views.pcuview.PCUPhotoView;
import com.zalrolix.views.pcuview.PCUView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MDUpsellTemplateActivityTest {
    /**
     * Holds the generated camera photo. Its newFile throws if the name already exists, which is
     * why the repeated purchase test deletes the file between runs.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // The stub server is started before any activity opens, since trackedBy reads the tracking
        // records it collects.
        StubServer.start();
        // the upsell singletons outlive a test
        for (Class<?> c : new Class<?>[]{MDUpsellManager.class, DynamicItemManager.class, MDCart.class, UserSession.class}) {
            // Each class keeps its singleton in a private static field named instance; nulling it
            // lets the next getInstance build a fresh one.
            java.lang.reflect.Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), MDUpsellTemplateActivity.class);
    }

    /**
     * Each round advances the main looper by 50 ms, then sleeps 50 ms of real time so background
     * threads can finish and post back. Twenty rounds allow about a second of each.
     */
    private static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static ActivityController<MDUpsellTemplateActivity> open(Intent intent) throws Exception {
        // setup takes the activity through create, start and resume before the wait for its
        // loading.
        ActivityController<MDUpsellTemplateActivity> controller = Robolectric.buildActivity(MDUpsellTemplateActivity.class, intent).setup();
        settle(20);
        return controller;
    }

    /**
     * Searches depth-first with children in order, checking the start view itself first. Returns
     * the first view of the type, or null if none. Views that are not groups stop the loop at
     * once.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs action and returns the one tracking call it made. */
    private static JSONObject trackedBy(Runnable action) throws Exception {
        // Polls up to 100 rounds, about ten seconds, for a new record. It then waits two more
        // rounds, so a second call would show up and fail the check for exactly one.
        int before = StubServer.records().length();
        action.run();
        JSONArray records = StubServer.records();
        for (int i = 0; i < 100 && records.length() == before; i++) {
            settle(1);
            records = StubServer.records();
        }
        settle(2);
        records = StubServer.records();
        assertEquals(before + 1, records.length());
        // The new record sits at index before, since records are only appended; its fields object
        // holds the tracked key/value pairs.
        JSONObject record = records.getJSONObject(before);
        assertEquals("/tracking/pca_choice", record.getString("path"));
        return record.getJSONObject("fields");
    }

    /** Taps the photo slot and picks the device's one photo, the designer paused meanwhile. */
    private void pickPhoto(ActivityController<MDUpsellTemplateActivity> controller) throws Exception {
        // Registers a blank 40x30 PNG in the Camera album as the device's only image, so index 0
        // of the picker grid is that photo.
        MediaStoreProvider.install();
        File file = folder.newFile("camera.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        MediaStoreProvider.addImage(file, "Camera");
        MDUpsellTemplateActivity activity = controller.get();
        find(activity.findViewById(R.id.layout_content), PCUPhotoView.class).getImageTouchView().performClick();
        // The activity is paused while the picker is built from the intent it started, and resumed
        // only after the picker has finished.
        controller.pause();
        SelectPhotoActivity picker = Robolectric.buildActivity(SelectPhotoActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        settle(2);
        ((GridView) picker.findViewById(com.zalrolix.resources.R.id.fplib_photos)).performItemClick(null, 0, 0);
        // The click on the first grid item picks the photo and must finish the picker.
        assertTrue(picker.isFinishing());
        controller.resume();
        settle(20);
    }

    private static DynamicItem item() {
        // Reads the item for the current template through both singleton managers, so it sees
        // whatever the activity has changed.
        return DynamicItemManager.getInstance().getDynamicItemByTemplateId(DynamicManager.getInstance().getTemplateId());
    }

    /** Taps the control under the preview that reads text. */
    private static void tapControl(MDUpsellTemplateActivity activity, int text) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        // Searches the whole window by the string's text. Exactly one match is required so the tap
        // cannot hit the wrong control.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        found.get(0).performClick();
        settle(10);
    }

    /** The centre of the caption view, as fractions of the product area. */
    private static float[] captionCentre(MDUpsellTemplateActivity activity) {
        TextTouchView caption = find(activity.findViewById(R.id.layout_content), PCUView.class).getCaptionView();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) caption.getLayoutParams();
        ViewGroup.LayoutParams area = ((View) caption.getParent()).getLayoutParams();
        // The centre is the margin plus half the size, divided by the parent's layout-param size.
        // For example, leftMargin 100 and width 40 in a 200 wide area gives (100 + 20) / 200 =
        // 0.6. The parent's params must hold pixel sizes for this to be a fraction.
        return new float[]{(params.leftMargin + params.width / 2f) / area.width, (params.topMargin + params.height / 2f) / area.height};
    }

    @Test
    public void offerWindowShowsOnlyOutsideMyDealsUnlessTurnedOff() throws Exception {
        // A plain intent shows the offer dialog on open; dismissing it clears the activity's flag.
        MDUpsellTemplateActivity activity = open(intent()).get();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing() && activity.isDialogShown);
        offer.dismiss();
        settle(1);
        assertFalse(activity.isDialogShown);

        // Either extra alone keeps the dialog from showing; each open builds a separate activity.
        assertFalse(open(intent().putExtra("INTENT_PARAM_SHOW_DIALOG", false)).get().isDialogShown);
        assertFalse(open(intent().putExtra("INTENT_PARAM_FROM_MYDEALS", true)).get().isDialogShown);
    }

    @Test
    public void noThanksWithNothingChosenIsTrackedAndGoesBackToTheStartScreen() throws Exception {
        // The login hash is stored before the activity opens, so the tracking record can carry it
        // as login_hash.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_session", Context.MODE_PRIVATE)
                .edit().putString("auto_login_hash", "hash-1").commit();
        MDUpsellTemplateActivity activity = open(intent().putExtra("INTENT_PARAM_SHOW_DIALOG", false)
                .putExtra("INTENT_PARAM_ORDER_ID", "order-7")).get();

        // With no photo chosen the tap tracks straight away, with no confirmation. The source is
        // pca because the activity was not opened from my deals, and orig_order is the order id
        // extra.
        JSONObject fields = trackedBy(() -> activity.findViewById(R.id.txt_nothanks).performClick());
        assertFields(fields, "pca_type", "pb", "choice_type", "no_thanks", "event_type", "no_thanks",
                "orig_order", "order-7", "source", "pca", "login_hash", "hash-1");
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BaseStartActivity.class.getName(), next.getComponent().getClassName());
        // The start screen is launched with the task cleared.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    private static void assertFields(JSONObject fields, String... expected) {
        // Arguments come in key/value pairs. optString yields "" for a missing key, so it is the
        // size check that catches a field left out or an extra one.
        assertEquals(expected.length / 2, fields.length());
        for (int i = 0; i < expected.length; i += 2) {
            assertEquals(expected[i], expected[i + 1], fields.optString(expected[i]));
        }
    }

    @Test
    public void designerShowsPreviewAndBannerAndAPickedPhotoFillsItsSlot() throws Exception {
        ActivityController<MDUpsellTemplateActivity> controller = open(intent().putExtra("INTENT_PARAM_SHOW_DIALOG", false));
        MDUpsellTemplateActivity activity = controller.get();
        assertEquals("Make it a photo book", ((TextView) find(activity.findViewById(R.id.banner_layout), LiveBannerView.class).getChildAt(0)).getText());
        assertNotNull(find(activity.findViewById(R.id.layout_content), PCUView.class));
        // Purchase stays disabled until a photo fills the slot.
        assertFalse(activity.findViewById(R.id.button_purchase).isEnabled());

        pickPhoto(controller);
        PCUPhotoView slot = find(activity.findViewById(R.id.layout_content), PCUPhotoView.class);
        assertNotNull(slot.getImageTouchView().getDrawable());
        // The slot name on the item's first photo ties it to the template's photo slot.
        assertEquals("photo", item().getPhotos().get(0).slotName);
        assertTrue(activity.findViewById(R.id.button_purchase).isEnabled());

        activity.findViewById(R.id.choose_quantity_layout).performClick();
        settle(1);
        // Position 2 in the picker's list is the third entry, three books, stored as quantity 3
        // under the 8x8 SKU.
        SizeAndCountPickerDialog picker = (SizeAndCountPickerDialog) activity.getSupportFragmentManager().findFragmentByTag("SizeAndCountPickerDialog");
        ((AlertDialog) picker.getDialog()).getListView().performItemClick(null, 2, 2);
        settle(1);
        assertEquals("3 books", ((TextView) activity.findViewById(R.id.choose_quantity)).getText().toString());
        assertEquals(3, item().getQuantity("PHOTOBOOK_8X8"));
        // without a designer UI config the designer still resumes
        ((DynamicUpsellFragment) activity.getSupportFragmentManager().getFragments().get(0)).uiCell = null;
        controller.pause().resume();
        assertEquals("3 books", ((TextView) activity.findViewById(R.id.choose_quantity)).getText().toString());

        // with a photo chosen, no-thanks asks first
        activity.findViewById(R.id.txt_nothanks).performClick();
        // Once a photo is chosen, no-thanks shows a confirmation, and only its positive button
        // sends the tracking record.
        AlertDialog cancel = (AlertDialog) ShadowDialog.getLatestDialog();
        JSONObject fields = trackedBy(() -> cancel.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        assertEquals("no_thanks", fields.optString("choice_type"));
    }

    @Test
    public void rotateTakesTheCaptionIntoTheNewLayoutsSlotAndBack() throws Exception {
        // Opened from my deals, so no offer dialog sits over the designer.
        ActivityController<MDUpsellTemplateActivity> controller = open(intent().putExtra("INTENT_PARAM_FROM_MYDEALS", true));
        MDUpsellTemplateActivity activity = controller.get();
        pickPhoto(controller);
        String content = item().getDefaultCaption().getContent();

        // Rotating switches the layout from photo_top to photo_left. The caption moves into the
        // right-hand part, roughly centred vertically, and keeps its text.
        tapControl(activity, R.string.TXT_ROTATE_CANVAS);
        assertEquals("photo_left", item().getLayoutId());
        float[] centre = captionCentre(activity);
        assertTrue(centre[0] + " in 0.62..0.94", centre[0] > 0.62f && centre[0] < 0.94f);
        assertTrue(centre[1] + " in 0.4..0.6", centre[1] > 0.4f && centre[1] < 0.6f);
        assertEquals(content, item().getDefaultCaption().getContent());

        // A second rotate returns to photo_top, with the caption centred across and low in the
        // area.
        tapControl(activity, R.string.TXT_ROTATE_CANVAS);
        assertEquals("photo_top", item().getLayoutId());
        centre = captionCentre(activity);
        assertEquals(0.5f, centre[0], 0.02f);
        assertTrue(centre[1] + " in 0.74..0.9", centre[1] > 0.74f && centre[1] < 0.9f);
    }

    @Test
    public void giftSwitchesTheBackgroundAndRedrawsThePreview() throws Exception {
        // The gift product starts with the warm background.
        ActivityController<MDUpsellTemplateActivity> controller = open(intent().putExtra("INTENT_PARAM_FROM_MYDEALS", true)
                .putExtra("INTENT_PARAM_PRODUCT", UpsellType.GIFT));
        MDUpsellTemplateActivity activity = controller.get();
        pickPhoto(controller);
        assertEquals("warm", item().getBackgroundId());

        tapControl(activity, R.string.TXT_CHANGE_SENTIMENT);
        assertEquals("cool", item().getBackgroundId());
        View preview = activity.findViewById(R.id.layout_content);
        // Preview views are tagged with their asset path. Finding the cool tag and not the warm
        // one shows the preview was rebuilt.
        assertNotNull(preview.findViewWithTag("assets://upsell/bg_cool.png"));
        assertNull(preview.findViewWithTag("assets://upsell/bg_warm.png"));

        tapControl(activity, R.string.TXT_CHANGE_SENTIMENT);
        assertEquals("warm", item().getBackgroundId());
    }

    @Test
    public void purchaseAsksForTheTextThenTheSizeAndOrders() throws Exception {
        ActivityController<MDUpsellTemplateActivity> controller = open(intent().putExtra("INTENT_PARAM_FROM_MYDEALS", true));
        MDUpsellTemplateActivity activity = controller.get();
        pickPhoto(controller);

        activity.findViewById(R.id.button_purchase).performClick();
        // The caption is still unedited, so purchase first warns; the negative button opens the
        // text editor instead of ordering.
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle(10);
        // Fragment index 0 is the designer and 1 the text editor. Only one is visible at a time,
        // and back hides the editor again without ordering.
        DynamicUpsellFragment designer = (DynamicUpsellFragment) activity.getSupportFragmentManager().getFragments().get(0);
        DynamicTextFragment editor = (DynamicTextFragment) activity.getSupportFragmentManager().getFragments().get(1);
        assertTrue(designer.isHidden() && editor.isVisible());
        activity.onBackPressed();
        settle(10);
        assertTrue(editor.isHidden() && designer.isVisible());
        assertTrue(DynamicItemManager.getInstance().getAddedOrderItems().isEmpty());

        // Marking the caption as edited skips the warning, so purchase goes straight to the size
        // list.
        item().getDefaultCaption().setEdit(true);
        activity.findViewById(R.id.button_purchase).performClick();
        AlertDialog sizes = (AlertDialog) ShadowDialog.getLatestDialog();
        // Index 1 picks the 11x8 size. The record has source mydeals and an empty orig_order,
        // since no order id was passed. The item is added to orders and the activity finishes.
        JSONObject fields = trackedBy(() -> sizes.getListView().performItemClick(null, 1, 1));
        assertFields(fields, "pca_type", "pb", "choice_type", "get_app", "event_type", "get_app",
                "orig_order", "", "source", "mydeals");
        assertEquals(item(), DynamicItemManager.getInstance().getAddedOrderItems().get(0));
        assertEquals("PHOTOBOOK_11X8", item().getSkuKey());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void purchaseOfAOneSkuProductOffersAnotherOrGoesOn() throws Exception {
        Intent gift = intent().putExtra("INTENT_PARAM_FROM_MYDEALS", true).putExtra("INTENT_PARAM_PRODUCT", UpsellType.GIFT);
        // Runs once taking another item and once declining. setUp is called by hand to clear the
        // singletons, and the old image is deleted so pickPhoto can create it again.
        for (boolean another : new boolean[]{true, false}) {
            setUp();
            new File(folder.getRoot(), "camera.png").delete();
            ActivityController<MDUpsellTemplateActivity> controller = open(gift);
            MDUpsellTemplateActivity activity = controller.get();
            pickPhoto(controller);
            item().getDefaultCaption().setEdit(true);
            activity.findViewById(R.id.button_purchase).performClick();
            // A product with one SKU skips the size list: the item is added to orders at once and
            // the add-another dialog appears.
            AddAnotherDialog dialog = (AddAnotherDialog) ShadowDialog.getLatestDialog();
            assertEquals(item(), DynamicItemManager.getInstance().getAddedOrderItems().get(0));
            assertEquals("GIFT_MUG", item().getSkuKey());
            if (another) {
                // Taking another starts a new designer with the same extras and sets the manager's
                // add-another flag.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                settle(1);
                Intent next = shadowOf(activity).getNextStartedActivity();
                assertEquals(MDUpsellTemplateActivity.class.getName(), next.getComponent().getClassName());
                assertTrue(next.getBooleanExtra("INTENT_PARAM_FROM_MYDEALS", false));
                assertEquals(UpsellType.GIFT, next.getSerializableExtra("INTENT_PARAM_PRODUCT"));
                assertTrue(DynamicItemManager.getInstance().isAddAnother());
            } else {
                // Declining tracks the choice under pca_type gift.
                JSONObject fields = trackedBy(() -> dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick());
                assertEquals("gift", fields.optString("pca_type"));
            }
            // Either way the dialog is dismissed and the activity finishes.
            assertTrue(activity.isFinishing() && !dialog.isShowing());
        }
    }

    @Test
    public void recreatedAfterAnEditShowsTheDesignerAloneAndTheCaptionStillOpensTheEditor() throws Exception {
        ActivityController<MDUpsellTemplateActivity> controller = open(intent().putExtra("INTENT_PARAM_SHOW_DIALOG", false));
        pickPhoto(controller);
        // Tapping the caption opens the text editor, which shows the checkout button. Tapping that
        // button ends the edit before the activity is recreated.
        find(controller.get().findViewById(R.id.layout_content), PCUView.class).getCaptionView().performClick();
        settle(10);
        assertEquals(View.VISIBLE, controller.get().getCheckoutBtn().getVisibility());
        controller.get().getCheckoutBtn().performClick();
        settle(10);
        controller.recreate();
        settle(10);
        MDUpsellTemplateActivity activity = controller.get();
        // After recreation the designer shows alone, with no checkout button or caption menu,
        // until the caption is tapped again.
        assertEquals(View.GONE, activity.getCheckoutBtn().getVisibility());
        assertNull(find(activity.getWindow().getDecorView(), WDCaptionMenuTabView.class));

        find(activity.findViewById(R.id.layout_content), PCUView.class).getCaptionView().performClick();
        settle(10);
        assertEquals(View.VISIBLE, activity.getCheckoutBtn().getVisibility());
        assertEquals(activity.getString(R.string.TXT_DONE), activity.getCheckoutBtn().getText().toString());
        assertNotNull(find(activity.getWindow().getDecorView(), WDCaptionMenuTabView.class));
    }

    @Test
    public void recreatedActivityGetsItsDesignerAndEditorBack() throws Exception {
        ActivityController<MDUpsellTemplateActivity> controller = open(intent().putExtra("INTENT_PARAM_SHOW_DIALOG", false));
        // Jumps straight to the editor for caption 0 of the classic template, then recreates to
        // check both fragments come back.
        controller.get().jumpToTextEdit("classic", 0);
        settle(10);
        controller.recreate();
        settle(10);
        controller.get().onBackPressed();
        settle(10);
        // Back from the restored editor shows the fragment tagged design, with its preview.
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("design").isVisible());
        assertNotNull(find(controller.get().findViewById(R.id.layout_content), PCUView.class));
    }
}
