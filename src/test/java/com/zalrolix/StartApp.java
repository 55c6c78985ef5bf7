/*
 * Seeds the fake media store with photos and builds the chosen activity through its full setup,
 * then pumps the main looper for a few seconds. save renders the window and any showing dialog,
 * laying out unmeasured views before drawing, and walks the view tree for texts.
 */
package com.zalrolix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnoro.freeprints.workflow.pages.home.BaseStartActivity;
import com.zalrolix.screens.mydeals.upsell.UpsellType;
import com.zalrolix.screens.mydeals.upsell.page.MDUpsellTemplateActivity;
import com.zalrolix.testing.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host here (README "Start"): launches the launcher activity, or the
 * upsell activity with the intent extras given as -D properties, writes a PNG of the screen under target/ and
 * prints the screen's visible texts. Run only on request: mvn test -Dtest=StartApp [-Dscreen=upsell ...].
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Any value other than upsell opens the launcher activity, and the value still names the
        // output files.
        String screen = System.getProperty("screen", "home");
        // The fake store has to be in place before addImage and before the screen reads photos.
        MediaStoreProvider.install();
        // The device's photos: the files of -Dphotos=DIR, else three plain ones made here.
        File[] photos = System.getProperty("photos") != null ? new File(System.getProperty("photos")).listFiles()
                : new File[]{photo(0xFF3F88C5), photo(0xFFE94F37), photo(0xFF44BBA4)};
        // listFiles gives null when -Dphotos isn't a readable directory, and then no photos are
        // added.
        for (int i = 0; photos != null && i < photos.length; i++) {
            MediaStoreProvider.addImage(photos[i], "Camera");
        }
        Class<? extends Activity> screenClass = BaseStartActivity.class;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screenClass);
        if ("upsell".equals(screen)) {
            screenClass = MDUpsellTemplateActivity.class;
            intent = new Intent(RuntimeEnvironment.getApplication(), screenClass);
            // Boolean.getBoolean is true only when the from_mydeals property equals "true",
            // ignoring case, so leaving it unset means false.
            intent.putExtra("INTENT_PARAM_FROM_MYDEALS", Boolean.getBoolean("from_mydeals"));
            // Unlike from_mydeals, show_dialog defaults to true, and only the exact text "false"
            // turns it off.
            intent.putExtra("INTENT_PARAM_SHOW_DIALOG", !"false".equals(System.getProperty("show_dialog")));
            intent.putExtra("INTENT_PARAM_ORDER_ID", System.getProperty("order_id"));
            // The product name must match an UpsellType constant exactly, or valueOf throws
            // IllegalArgumentException.
            intent.putExtra("INTENT_PARAM_PRODUCT", UpsellType.valueOf(System.getProperty("product", "PHOTOBOOK")));
        }
        // setup takes the activity through create, start, post-create and resume, and makes it
        // visible.
        Activity activity = Robolectric.buildActivity(screenClass, intent).setup().get();
        // Let the server's answers arrive and be shown.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // One last pass runs whatever arrived during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();

        save(activity.getWindow().getDecorView(), "screen-" + screen);
        // Only the latest dialog is saved, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            save(dialog.getWindow().getDecorView(), "screen-" + screen + "-dialog");
        }
    }

    private static File photo(int color) throws Exception {
        // An 800 by 600 image filled with one colour. 0xFF3F88C5 is saved as ff3f88c5.png, so each
        // colour gets its own file.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File("target/photos", Integer.toHexString(color) + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void save(View root, String name) throws Exception {
        // A root that hasn't been laid out is measured within 1080 by 1920 and laid out at its
        // measured size, so the bitmap gets real dimensions.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + ": " + file.getAbsolutePath());
        printTexts(root);
    }

    private static void printTexts(View view) {
        // Hidden views and all their children are skipped, so only visible texts print.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
