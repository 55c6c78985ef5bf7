/*
 * Keeps the picker's settings and listener in static fields, so only one picker is up at a time
 * and a second show replaces the first one's state. show stores the settings and starts
 * SelectPhotoActivity, whose fragment reads them. done and cancel both go through close, which
 * clears the listener and the shown flag and finishes the activity before calling back. Refusals
 * from photoWillSelect or pickerWillDismissed come back as a PhotoWillSelectReturnType, and
 * showDialog displays its dialog text.
 */
package com.zalrolix.fplib.workflow.selectphoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.resources.R;

import java.util.ArrayList;

/**
 * Opens the picker screen (SelectPhotoActivity) and holds its settings and listener while it is up.
 * The picker asks photoWillSelect before each selection and shows the returned dialog when it
 * refuses; it reports photoSelected / photoUnselected, then pickerDismissed on Done or
 * pickerCancelled on Cancel or back.
 */
public class SelectPhotoPicker {

    public enum PickerMode {
        MODE_MULTICHOICE,
        // One pick ends the picker; a photo already chosen (in the preview list) can't be picked again.
        MODE_SINGLECHOICE_NODUPLICATE
    }

    /** CANNOT_SELECT_DIALOG carries the dialog (title may be null) the picker shows instead. */
    public enum PhotoWillSelectReturnType {
        CAN_SELECT,
        CANNOT_SELECT_DIALOG;

        /**
         * Each enum constant is one shared instance, so text set with setDialog stays on the
         * constant for every later caller until it is set again.
         */
        private String dialogTitle;
        private String dialogMessage;

        /**
         * Call this before returning CANNOT_SELECT_DIALOG; otherwise the dialog shows whatever
         * text was set last, or none.
         */
        public void setDialog(String title, String message) {
            this.dialogTitle = title;
            this.dialogMessage = message;
        }
    }

    public interface SelectPhotoPickerListener {
        PhotoWillSelectReturnType photoWillSelect(Photo photo);

        void photoSelected(String photoKey, Photo photo, Album album, WDFaceResult faceResult);

        void photoUnselected(Photo photo);

        /** Ids of the photos already chosen, in order; the picker opens with them checked. */
        ArrayList<String> getPreviewList();

        default void LaunchLoginViewWithinFlowEvent(Activity activity, Source selectedSource) {
        }

        /** The screen title for the number of photos chosen; null keeps the default title. */
        default String getSelectPhotoTitle(PickerMode pickerMode, int pageNumber) {
            return null;
        }

        default boolean enterMultiTilesWorkflow() {
            return false;
        }

        default void ProcessingNextOperation(SelectPhotoMainFragment selectPhotoMainFragment) {
        }

        default void showSaveOrderDialog(SelectPhotoActivity activity) {
        }

        /** Asked on Done; CANNOT_SELECT_DIALOG keeps the picker open and shows its dialog. */
        default PhotoWillSelectReturnType pickerWillDismissed() {
            return PhotoWillSelectReturnType.CAN_SELECT;
        }

        void pickerCancelled();

        void pickerDismissed(Context context);
    }

    /**
     * Package-visible so the fragment and activity read them directly; they hold valid values only
     * between show and close.
     */
    static SelectPhotoPickerListener listener;
    static PickerMode pickerMode;
    static Source source;
    static boolean doneShown;
    /**
     * Set by show and cleared by close.
     */
    private static boolean shown;

    public static boolean isShown() {
        return shown;
    }

    /**
     * Opens the picker on selectedSource (null: the device's photos) in mode (null:
     * MODE_MULTICHOICE). facebookEnabled and instagramEnabled would add the social sources, outside
     * services that aren't served here. showDone shows the Done button. One photo:
     * show(activity, false, false, null, PickerMode.MODE_SINGLECHOICE_NODUPLICATE, false, listener);
     * the pick reports photoSelected, then ends the picker like Done.
     */
    public static void show(Activity activity, boolean facebookEnabled, boolean instagramEnabled, Source selectedSource, PickerMode mode, boolean showDone, SelectPhotoPickerListener pickerListener) {
        listener = pickerListener;
        // Null falls back to a default, e.g. show(..., null, null, ...) opens the device's photos
        // in multi-choice mode.
        pickerMode = mode != null ? mode : PickerMode.MODE_MULTICHOICE;
        source = selectedSource != null ? selectedSource : Source.Local;
        doneShown = showDone;
        shown = true;
        // The state is set first because the fragment reads it when the activity creates it.
        activity.startActivity(new Intent(activity, SelectPhotoActivity.class));
    }

    static void done(Activity activity) {
        // The listener can veto closing; a refusal leaves the activity and its selection as they
        // are.
        PhotoWillSelectReturnType answer = listener.pickerWillDismissed();
        if (answer != PhotoWillSelectReturnType.CAN_SELECT) {
            showDialog(activity, answer);
            return;
        }
        // The activity is finished and the listener field cleared before pickerDismissed runs, so
        // the callback sees the picker already closed.
        close(activity).pickerDismissed(activity);
    }

    static void cancel(Activity activity) {
        close(activity).pickerCancelled();
    }

    private static SelectPhotoPickerListener close(Activity activity) {
        // Held in a local because the field is nulled next, yet the caller still needs it for the
        // final callback.
        SelectPhotoPickerListener pickerListener = listener;
        listener = null;
        shown = false;
        activity.finish();
        return pickerListener;
    }

    static void showDialog(Activity activity, PhotoWillSelectReturnType answer) {
        // The OK button has no handler, so it only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(answer.dialogTitle)
                .setMessage(answer.dialogMessage)
                .setPositiveButton(R.string.TXT_OK, null)
                .show();
    }
}
