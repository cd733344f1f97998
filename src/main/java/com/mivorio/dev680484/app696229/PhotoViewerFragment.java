/*
 * Builds each viewer page from values stored in its argument Bundle, so Android can rebuild the
 * page by itself. The image cache travels as a plain field, since it is not part of that Bundle.
 * onCreateView reads the path, title, caption and caption flag back and asks the shared
 * AdController for the photo. It then draws the photo at once or leaves an ImageLoadCallback to
 * draw it later. setCaptionState lets the screen toggle the caption at any time, keeping the flag
 * in the same Bundle that onCreateView reads.
 */
package com.mivorio.dev680484.app696229;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the viewer: the photo, its title and its caption.
 */
public class PhotoViewerFragment extends Fragment {

    private AdController adController;
    /**
     * Null until onCreateView has run, and setCaptionState allows for that.
     */
    private TextView caption;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionState, AdController adController) {
        Bundle arguments = new Bundle();
        arguments.putString("assetPath", assetPath);
        arguments.putString("title", title);
        arguments.putString("caption", caption);
        arguments.putBoolean("captionState", captionState);

        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(arguments);
        // AdController is not Parcelable, so it is set on the instance instead of going into the
        // Bundle.
        fragment.adController = adController;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        Bundle arguments = getArguments();

        // A fragment that Android recreates has lost the controller that newInstance handed it.
        if (adController == null) {
            adController = AdController.getInstance(getActivity());
        }

        // As on the index, the tag names the path that the view waits for until the photo lands.
        String assetPath = arguments.getString("assetPath");
        ImageView photo = view.findViewById(R.id.photo);
        // The tag is set before get, so that a load finishing later finds the view still waiting
        // for this path.
        photo.setTag(assetPath);

        BitmapDrawable drawable = adController.get(assetPath, new ImageLoadCallback(photo, assetPath));

        if (drawable != null) {
            photo.setImageDrawable(drawable);
            // Nothing is pending after a hit, so the tag is cleared to mark the view as no longer
            // waiting.
            photo.setTag(null);
        }

        // A long press on the photo opens the screen's context menu.
        getActivity().registerForContextMenu(photo);

        ((TextView) view.findViewById(R.id.title)).setText(arguments.getString("title"));
        caption = view.findViewById(R.id.caption);
        caption.setText(arguments.getString("caption"));
        // Applied on every creation, so a page rebuilt after setCaptionState shows the stored
        // state.
        caption.setVisibility(arguments.getBoolean("captionState") ? View.VISIBLE : View.GONE);

        return view;
    }

    /**
     * Shows or hides the caption. The state is kept in the arguments, so a page that Android
     * recreates shows it too. Unless forced, a page already in that state is left alone.
     */
    public void setCaptionState(boolean show, boolean force) {
        Bundle arguments = getArguments();

        // Example: a page stored as shown that gets show=true and force=false changes nothing.
        // With force=true the visibility is applied again even though the stored flag already
        // matches.
        if (force || arguments.getBoolean("captionState") != show) {
            arguments.putBoolean("captionState", show);

            // The flag is stored even when no view exists yet, and onCreateView applies it once
            // the view is built.
            if (caption != null) {
                caption.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }
}
