/*
 * Drives the photo picker end to end under Robolectric against a fake media store holding two
 * Camera photos and one Screenshots photo. open starts the picker through SelectPhotoPicker.show
 * and builds the started activity, and tap clicks grid cells. The listener logs each callback into
 * calls, so tests can compare the exact order of events. refusedId and dismissAnswer steer the
 * listener's answers, and previewList preselects photos by id.
 */
package com.zalrolix.fplib.workflow.selectphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Spinner;

import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker.PhotoWillSelectReturnType;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker.PickerMode;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.BaseGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.resources.R;
import com.zalrolix.testing.MediaStoreProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SelectPhotoPickerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Listener events in the order they fire, compared whole at the end of each test.
     */
    private final ArrayList<String> calls = new ArrayList<>();
    /**
     * Ids returned by getPreviewList; a photo listed here opens already checked, without a
     * willSelect call.
     */
    private final ArrayList<String> previewList = new ArrayList<>();
    /**
     * The photo id that photoWillSelect refuses with a dialog; null means no photo is refused.
     */
    private String refusedId;
    /**
     * What pickerWillDismissed answers; CAN_SELECT lets done close the picker.
     */
    private PhotoWillSelectReturnType dismissAnswer = PhotoWillSelectReturnType.CAN_SELECT;
    /**
     * Kept to compare the listed photo's uri and size with the file.
     */
    private File camera1;

    private final SelectPhotoPicker.SelectPhotoPickerListener listener = new SelectPhotoPicker.SelectPhotoPickerListener() {
        public PhotoWillSelectReturnType photoWillSelect(Photo photo) {
            calls.add("willSelect " + photo.id);
            // A refused photo gets the dialog variant with a title and message, which the picker
            // then shows.
            if (photo.id.equals(refusedId)) {
                PhotoWillSelectReturnType refusal = PhotoWillSelectReturnType.CANNOT_SELECT_DIALOG;
                refusal.setDialog("Too large", "Over 50 MB");
                return refusal;
            }
            return PhotoWillSelectReturnType.CAN_SELECT;
        }
        public void photoSelected(String photoKey, Photo photo, Album album, WDFaceResult faceResult) {
            calls.add("selected " + photoKey + " " + album.name);
        }
        public void photoUnselected(Photo photo) {
            calls.add("unselected " + photo.id);
        }
        public ArrayList<String> getPreviewList() {
            return previewList;
        }
        public void LaunchLoginViewWithinFlowEvent(Activity activity, Source selectedSource) {
        }
        public String getSelectPhotoTitle(PickerMode pickerMode, int pageNumber) {
            // The refusal test expects the picker's title to read 1 chosen, built from this text.
            return pageNumber + " chosen";
        }
        public boolean enterMultiTilesWorkflow() {
            return false;
        }
        public void ProcessingNextOperation(SelectPhotoMainFragment selectPhotoMainFragment) {
        }
        public void showSaveOrderDialog(SelectPhotoActivity activity) {
        }
        public PhotoWillSelectReturnType pickerWillDismissed() {
            calls.add("willDismiss");
            return dismissAnswer;
        }
        public void pickerCancelled() {
            calls.add("cancelled");
        }
        public void pickerDismissed(Context context) {
            calls.add("dismissed");
        }
    };

    @Before
    public void setUp() throws Exception {
        MediaStoreProvider.install();
        camera1 = image("camera1.png");
        MediaStoreProvider.addImage(camera1, "Camera");
        MediaStoreProvider.addImage(image("camera2.png"), "Camera");
        MediaStoreProvider.addImage(image("shot.png"), "Screenshots");
        // Clears the albums and the remembered last album, so every test opens on the default
        // album.
        BaseGalleryProvider._removeAllRootAlbums();
        BaseGalleryProvider._removeAllSelectedAlbums();
        BaseGalleryProvider.removeLastAlbumFromPersitData();
    }

    private File image(String name) throws Exception {
        File file = folder.newFile(name);
        // A blank 4 by 3 PNG, so the picker's reported width can be checked as 4.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    private SelectPhotoActivity open(PickerMode mode, boolean showDone) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SelectPhotoPicker.show(host, false, false, null, mode, showDone, listener);
        // show only starts an intent. The test builds SelectPhotoActivity from that intent itself,
        // then idles the looper so the photos load.
        Intent intent = shadowOf(host).getNextStartedActivity();
        SelectPhotoActivity picker = Robolectric.buildActivity(SelectPhotoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SelectPhotoPicker.isShown());
        return picker;
    }

    private GridView grid(Activity picker) {
        return picker.findViewById(R.id.fplib_photos);
    }

    private Photo photo(Activity picker, int position) {
        return (Photo) grid(picker).getAdapter().getItem(position);
    }

    private void tap(Activity picker, int position) {
        // No item view is passed, and the id is the position.
        grid(picker).performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean checked(Activity picker, int position) {
        GridView grid = grid(picker);
        // Reads the check state from a freshly bound item view, because the grid may have no
        // laid-out children to inspect.
        return ((CheckBox) grid.getAdapter().getView(position, null, grid).findViewById(R.id.fplib_check)).isChecked();
    }

    @Test
    public void listsTheDevicePhotosByAlbumAndReopensOnTheLastAlbum() {
        SelectPhotoActivity picker = open(null, true);
        Spinner albums = picker.findViewById(R.id.fplib_albums);
        // Screenshots is listed first and is the default album, holding one photo.
        assertEquals(2, albums.getCount());
        assertEquals("Screenshots", albums.getItemAtPosition(0));
        assertEquals(1, grid(picker).getCount());

        albums.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid(picker).getCount());
        Photo oldest = photo(picker, 1);
        assertEquals("file://" + camera1.getAbsolutePath(), oldest.uri);
        assertEquals(String.valueOf(camera1.length()), oldest.size);
        assertEquals(Source.Local, oldest.source);
        assertEquals(4, oldest.width);
        picker.findViewById(R.id.fplib_cancel).performClick();

        // Only the selected albums are cleared here, so the remembered album reopens the picker on
        // Camera.
        BaseGalleryProvider._removeAllSelectedAlbums();
        assertEquals(2, grid(open(null, true)).getCount());
        // With the remembered album gone too, the picker is back on Screenshots.
        BaseGalleryProvider._removeAllSelectedAlbums();
        BaseGalleryProvider.removeLastAlbumFromPersitData();
        assertEquals(1, grid(open(null, true)).getCount());
    }

    @Test
    public void refusalShowsTheDialogAndSelectionsAreReported() {
        // Photo id 1, which is camera1, starts checked.
        previewList.add("1");
        SelectPhotoActivity picker = open(null, true);
        ((Spinner) picker.findViewById(R.id.fplib_albums)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        refusedId = photo(picker, 0).id;

        // Position 0 holds photo 2, which is refused: the dialog shows, its box stays unchecked
        // and photo 1 keeps its check.
        tap(picker, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Over 50 MB", shadowOf(dialog).getMessage().toString());
        assertEquals("Too large", shadowOf(dialog).getTitle().toString());
        assertFalse(checked(picker, 0));
        assertTrue(checked(picker, 1));

        // Unchecking photo 1 reports only unselected, without asking willSelect.
        tap(picker, 1);
        refusedId = null;
        tap(picker, 0);
        assertTrue(checked(picker, 0));
        assertFalse(checked(picker, 1));
        assertEquals("1 chosen", picker.getTitle().toString());
        // Neither the preselection nor the refusal reported a selected event.
        assertEquals(Arrays.asList("willSelect 2", "unselected 1", "willSelect 2", "selected 2 Camera"), calls);
    }

    @Test
    public void doneDismissesUnlessRefusedAndCancelOrBackCancels() {
        SelectPhotoActivity picker = open(null, true);
        dismissAnswer = PhotoWillSelectReturnType.CANNOT_SELECT_DIALOG;
        // A null title with a message still shows the dialog, and the picker stays open.
        dismissAnswer.setDialog(null, "Not yet");
        picker.findViewById(R.id.fplib_done).performClick();
        assertEquals("Not yet", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(picker.isFinishing());

        dismissAnswer = PhotoWillSelectReturnType.CAN_SELECT;
        picker.findViewById(R.id.fplib_done).performClick();
        assertTrue(picker.isFinishing());
        assertFalse(SelectPhotoPicker.isShown());
        // The refused done and the accepted one each ask willDismiss, and only the second
        // dismisses.
        assertEquals(Arrays.asList("willDismiss", "willDismiss", "dismissed"), calls);

        calls.clear();
        // Cancel and the back key both report only cancelled, never willDismiss or dismissed.
        open(null, true).findViewById(R.id.fplib_cancel).performClick();
        picker = open(null, true);
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        assertFalse(SelectPhotoPicker.isShown());
        assertEquals(Arrays.asList("cancelled", "cancelled"), calls);
    }

    @Test
    public void singleChoiceEndsWithThePickedPhoto() {
        SelectPhotoActivity picker = open(PickerMode.MODE_SINGLECHOICE_NODUPLICATE, false);
        // Without showDone the done button is gone, and a single pick ends the picker.
        assertEquals(View.GONE, picker.findViewById(R.id.fplib_done).getVisibility());
        // Preselects the Screenshots photo, then cancels and clears the log so that only the
        // second opening is checked.
        previewList.add(photo(picker, 0).id);
        picker.findViewById(R.id.fplib_cancel).performClick();
        calls.clear();

        picker = open(PickerMode.MODE_SINGLECHOICE_NODUPLICATE, false);
        tap(picker, 0);
        // In this no-duplicate mode, tapping a photo that is already in the preview list does
        // nothing.
        assertTrue(calls.isEmpty());
        ((Spinner) picker.findViewById(R.id.fplib_albums)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        tap(picker, 0);
        assertTrue(picker.isFinishing());
        // A single pick runs willSelect and selected, then the same willDismiss check as done,
        // before dismissing.
        assertEquals(Arrays.asList("willSelect 2", "selected 2 Camera", "willDismiss", "dismissed"), calls);
    }
}
