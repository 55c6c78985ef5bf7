/*
 * Drives the caption editor end to end: it starts the upsell activity, opens the text editor for
 * the designer's template, then types an over-long caption and a valid one and checks the live
 * preview, the overflow colouring, the too-long dialog, the colour menu and what Done saves.
 * settle advances the paused main looper after each step that posts work. find walks view trees
 * for views that are looked up by type or text rather than by id. All assertions run in order on
 * one activity, so each step relies on the state the one before left.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalrolix.UserSession;
import com.zalrolix.resources.R;
import com.zalrolix.screens.mydeals.upsell.menu.captionmenu.WDCaptionMenuTabView;
import com.zalrolix.screens.mydeals.upsell.page.MDUpsellTemplateActivity;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicCaption;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicItemManager;
import com.zalrolix.views.pcuview.PCUView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DynamicTextFragmentTest {
    @Before
    public void setUp() throws Exception {
        // the upsell singletons outlive another test class's edits
        for (Class<?> c : new Class<?>[]{DynamicItemManager.class, UserSession.class}) {
            // getDeclaredField throws NoSuchFieldException if either class has no field named
            // instance, so setUp fails loudly instead of leaving old state; a static field needs
            // no target object, hence the null first argument to set.
            java.lang.reflect.Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private static void settle() {
        // Under Robolectric the main looper is paused, so idling it for one second of fake time
        // runs posted work and any delayed work due within that second, such as fragment
        // transactions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        // The search is depth-first, parent before children, and the first match wins; a null text
        // matches any view of the type, while a non-null text casts the view to TextView, so text
        // may only be given for TextView types.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void overLimitTextIsRefusedAndValidTextIsSavedIntoTheItem() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MDUpsellTemplateActivity.class)
                .putExtra("INTENT_PARAM_SHOW_DIALOG", false);
        MDUpsellTemplateActivity activity =
                Robolectric.buildActivity(MDUpsellTemplateActivity.class, intent).setup().get();
        settle();
        DynamicUpsellFragment designer = (DynamicUpsellFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.upsell_fragment_container);
        String templateId = designer.getTemplateId();

        // The caption index is 0; the loop below keeps the last DynamicTextFragment it finds, and
        // if none was added editor stays null and the next line throws.
        activity.jumpToTextEdit(templateId, 0);
        settle();
        DynamicTextFragment editor = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DynamicTextFragment) {
                editor = (DynamicTextFragment) fragment;
            }
        }
        EditText field = editor.getView().findViewById(R.id.text_caption);
        PCUView preview = find(editor.getView(), PCUView.class, null);

        // The untouched caption opens with the slot's default text, selected.
        String defaultText = field.getText().toString();
        assertFalse(defaultText.isEmpty());
        assertEquals(0, field.getSelectionStart());
        assertEquals(defaultText.length(), field.getSelectionEnd());

        // The slot takes 40 chars: the rest turns red, the preview gets the first 40 only, and
        // Done shows the too-long dialog instead of leaving.
        String tooLong = "Happy birthday to the best grandma in the world";
        field.setText(tooLong);
        // The typed string is 47 characters long, so the preview holds only indexes 0 to 39;
        // substring(0, 40) needs the text to be longer than the limit.
        assertEquals(tooLong.substring(0, 40), preview.getCaptionView().getText());
        int red = activity.getResources().getColor(R.color.invalid_caption_color);
        boolean overflowRed = false;
        // Indexes 41 to 42 lie inside the overflow (40 to 46), so a span there in the invalid
        // colour shows the excess is marked; the |= lets any one matching span pass.
        for (ForegroundColorSpan span : field.getText().getSpans(41, 42, ForegroundColorSpan.class)) {
            overflowRed |= span.getForegroundColor() == red;
        }
        assertTrue(overflowRed);
        // Taking the latest dialog before the click lets assertNotSame prove that Done opened a
        // new dialog rather than finding an older one.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.getCheckoutBtn().performClick();
        Dialog tooLongDialog = ShadowDialog.getLatestDialog();
        assertNotSame(before, tooLongDialog);
        assertTrue(tooLongDialog.isShowing());
        assertEquals(activity.getString(R.string.TXT_MSG_CAPTION_TOO_LONG),
                ((TextView) tooLongDialog.findViewById(android.R.id.message)).getText().toString());
        tooLongDialog.dismiss();
        // The editor is still shown, so Done did not leave the editing step.
        assertFalse(editor.isHidden());

        // A colour picked in the menu recolours the preview.
        View decor = activity.getWindow().getDecorView();
        find(decor, WDCaptionMenuTabView.class, "Color").performClick();
        settle();
        // The swatches are the children of the scroll view's first child; the one at index 1 gives
        // the colour checked next, which is the same value saved as #B03A2E at the end.
        ViewGroup swatches = (ViewGroup) find(decor, HorizontalScrollView.class, null).getChildAt(0);
        swatches.getChildAt(1).performClick();
        assertEquals(0xFFB03A2E, preview.getCaptionView().getTextColor());

        // Valid text, within the 40 chars: it is fitted whole onto the slot's two lines, and Done
        // saves it into the item and returns to the designer, which shows it whole.
        String caption = "Happy summer days at the lake house";
        // At 35 characters the caption is within the 40-character limit, so it needs no overflow
        // span and opens no dialog; one line break means the preview laid it out on two lines.
        field.setText(caption);
        assertEquals(caption, preview.getCaptionView().getText());
        assertEquals(1, preview.getDynamicCaption().getLineBreaks().size());
        assertTrue(field.getText().getSpans(0, caption.length(), ForegroundColorSpan.class)[0].getForegroundColor() != red);
        activity.getCheckoutBtn().performClick();
        settle();
        // The latest dialog is still the dismissed too-long one, which shows this Done opened no
        // dialog.
        assertSame(tooLongDialog, ShadowDialog.getLatestDialog());
        // The caption is read back from the item manager by template id, so the check covers the
        // model and not just the views.
        DynamicCaption saved = DynamicItemManager.getInstance().getDynamicItemByTemplateId(templateId)
                .getDefaultCaption();
        assertEquals(caption, saved.getContent());
        assertTrue(saved.isLocalEdited());
        assertEquals("#B03A2E", saved.getColor());
        assertTrue(editor.isHidden());
        assertFalse(designer.isHidden());
        // The designer's own preview, found by type, must show the saved text in full.
        assertEquals(caption, find(designer.getView(), PCUView.class, null).getCaptionView().getText());
    }
}
