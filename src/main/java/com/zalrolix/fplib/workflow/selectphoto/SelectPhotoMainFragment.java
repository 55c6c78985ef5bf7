/*
 * Builds the picker screen from SelectPhotoPicker's static settings. It loads the source's albums
 * through BaseGalleryProvider, fills a spinner with their names, and fills a grid with the chosen
 * album's thumbnails. Taps go through photoClicked, which asks the listener before checking a
 * photo and reports each change. selectedIds drives both the checkboxes and the title count. Done
 * and Cancel hand over to SelectPhotoPicker, which finishes the activity. SelectPhotoPicker.show
 * must already have set the listener before this view is created.
 */
package com.zalrolix.fplib.workflow.selectphoto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker.PhotoWillSelectReturnType;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker.PickerMode;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.BaseGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.resources.R;

import java.util.ArrayList;

/** The picker's album spinner and photo grid; chosen photos are checked. */
public class SelectPhotoMainFragment extends Fragment {
    /**
     * Static, so it outlives any fragment instance and is shared by all of them until it is set
     * again.
     */
    private static Runnable internalSelectPhotoUpdater;

    private final DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).considerExifParams(true).build();
    /**
     * Photo ids in the order they were checked; it is a list, so lookups are linear, and
     * photoClicked adds a given id only when it is absent.
     */
    private final ArrayList<String> selectedIds = new ArrayList<>();
    private ArrayList<Album> albums;
    private Album album;
    private BaseAdapter photoAdapter;

    /** Run after each select or unselect. */
    public static void setInternalSelectPhotoUpdater(Runnable updater) {
        internalSelectPhotoUpdater = updater;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fplib_select_photo_fragment, container, false);
        // Preview ids start out checked, which is what stops a repeat pick in single-choice mode.
        selectedIds.addAll(SelectPhotoPicker.listener.getPreviewList());
        albums = BaseGalleryProvider.getRootAlbums(requireContext(), SelectPhotoPicker.source);
        // Null only when the source has no albums; the grid then shows nothing.
        album = BaseGalleryProvider.getSelectedAlbum(SelectPhotoPicker.source, albums);

        ArrayAdapter<String> albumNames = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item);
        albumNames.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        for (Album each : albums) {
            albumNames.add(each.name);
        }
        Spinner albumSpinner = view.findViewById(R.id.fplib_albums);
        albumSpinner.setAdapter(albumNames);
        if (album != null) {
            // Without this the spinner would show the first album while the grid shows the
            // remembered one.
            albumSpinner.setSelection(albums.indexOf(album));
        }
        // The spinner also reports its initial selection once it is laid out, which stores the
        // same album again.
        albumSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                album = albums.get(position);
                BaseGalleryProvider.selectAlbum(SelectPhotoPicker.source, album);
                // photoAdapter is assigned below, before any selection event can arrive, since
                // those come only after layout.
                photoAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        photoAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // With no album the grid is empty, so getItem is never reached with a null album.
                return album == null ? 0 : album.photos.size();
            }

            @Override
            public Photo getItem(int position) {
                return album.photos.get(position);
            }

            @Override
            public long getItemId(int position) {
                // These are positions, not photo ids, so an id means a different photo after the
                // album changes.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled cell; both the thumbnail and the check are reset for the new
                // position.
                View itemView = convertView != null ? convertView : inflater.inflate(R.layout.fplib_select_photo_item, parent, false);
                Photo photo = getItem(position);
                ImageLoader.getInstance().displayImage(photo.uri, (ImageView) itemView.findViewById(R.id.fplib_thumb), thumbOptions);
                ((CheckBox) itemView.findViewById(R.id.fplib_check)).setChecked(selectedIds.contains(photo.id));
                return itemView;
            }
        };
        GridView photoGrid = view.findViewById(R.id.fplib_photos);
        photoGrid.setAdapter(photoAdapter);
        // Looks the photo up in the album that is current when the tap happens, which matches what
        // the adapter shows.
        photoGrid.setOnItemClickListener((parent, itemView, position, id) -> photoClicked(album.photos.get(position)));

        View done = view.findViewById(R.id.fplib_done);
        // Without Done, a multi-choice picker ends only through cancel; a single-choice pick ends
        // the picker by itself.
        done.setVisibility(SelectPhotoPicker.doneShown ? View.VISIBLE : View.GONE);
        done.setOnClickListener(v -> SelectPhotoPicker.done(requireActivity()));
        view.findViewById(R.id.fplib_cancel).setOnClickListener(v -> SelectPhotoPicker.cancel(requireActivity()));
        // Sets the title for the preview count before any tap.
        updateTitle();
        return view;
    }

    /**
     * Tapping a checked photo unchecks it in multi-choice mode and does nothing in single-choice
     * mode. An unchecked photo is checked only when photoWillSelect returns CAN_SELECT; otherwise
     * the returned dialog is shown and nothing changes. In single-choice mode a successful pick
     * goes straight to done.
     */
    private void photoClicked(Photo photo) {
        SelectPhotoPicker.SelectPhotoPickerListener listener = SelectPhotoPicker.listener;
        boolean singleChoice = SelectPhotoPicker.pickerMode == PickerMode.MODE_SINGLECHOICE_NODUPLICATE;
        if (selectedIds.contains(photo.id)) {
            if (!singleChoice) {
                selectedIds.remove(photo.id);
                listener.photoUnselected(photo);
                selectionChanged();
            }
            return;
        }
        PhotoWillSelectReturnType answer = listener.photoWillSelect(photo);
        // Any other answer carries its own dialog title and message, which showDialog displays.
        if (answer != PhotoWillSelectReturnType.CAN_SELECT) {
            SelectPhotoPicker.showDialog(requireActivity(), answer);
            return;
        }
        selectedIds.add(photo.id);
        // The id also serves as the photo key; no face detection runs here, so the face result is
        // null.
        listener.photoSelected(photo.id, photo, album, null);
        selectionChanged();
        if (singleChoice) {
            // pickerWillDismissed can still refuse done, which leaves the picker open with this
            // photo checked.
            SelectPhotoPicker.done(requireActivity());
        }
    }

    /**
     * Redraws the checks, refreshes the title count, then runs the shared updater if one is set.
     */
    private void selectionChanged() {
        photoAdapter.notifyDataSetChanged();
        updateTitle();
        if (internalSelectPhotoUpdater != null) {
            internalSelectPhotoUpdater.run();
        }
    }

    private void updateTitle() {
        // The count passed is the number of checked ids, e.g. 3 after three photos are checked; a
        // null answer falls back to the default string.
        String title = SelectPhotoPicker.listener.getSelectPhotoTitle(SelectPhotoPicker.pickerMode, selectedIds.size());
        requireActivity().setTitle(title != null ? title : getString(R.string.fplib_select_photos));
    }
}
