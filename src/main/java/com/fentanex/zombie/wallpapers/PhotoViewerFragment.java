/*
 * The path, title and caption travel in the arguments, which survive recreation. The cache and the
 * caption flag are set straight on the instance, so after recreation the cache is fetched again
 * and the flag comes back from saved state. The photo's tag is set before the cache is asked, so
 * the ImageLoadTask's result lands only while the view still waits for this path.
 */
package com.fentanex.zombie.wallpapers;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the photo pager: the photo, its title and its caption.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ARG_PATH = "path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTION_VISIBLE = "captionVisible";

    private ImageCache imageCache;
    private boolean captionVisible;
    private TextView captionView;

    public static PhotoViewerFragment newInstance(String path, String title, String caption,
                                                  boolean captionVisible, ImageCache imageCache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        fragment.setArguments(args);
        // This flag is not in the arguments: a fragment the system recreates starts with false
        // until onCreate reads the saved flag.
        fragment.captionVisible = captionVisible;
        fragment.imageCache = imageCache;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The default is the current field, so a bundle without the key keeps it.
            captionVisible = savedInstanceState.getBoolean(ARG_CAPTION_VISIBLE, captionVisible);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer, container, false);
        if (imageCache == null) {
            imageCache = ImageCache.getInstance(getActivity());
        }
        String path = args.getString(ARG_PATH);
        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        photo.setTag(path);
        // The task is built even on a cache hit, but it is only started on a miss.
        BitmapDrawable cached = imageCache.loadDrawable(path, new ImageLoadTask(photo, path));
        if (cached != null) {
            photo.setImageDrawable(cached);
            // The tag is cleared just as the task itself would clear it, marking the view as
            // filled.
            photo.setTag(null);
        }
        // A long-press on the photo opens the activity's context menu.
        getActivity().registerForContextMenu(photo);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        captionView = (TextView) view.findViewById(R.id.caption);
        captionView.setText(args.getString(ARG_CAPTION));
        // Applies the remembered flag without the fade, since the page is only being built.
        setCaptionVisible(captionVisible, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the dead view, so later calls only record the flag.
        captionView = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(ARG_CAPTION_VISIBLE, captionVisible);
    }

    /**
     * Shows or hides the caption, fading it in when animated; before the view exists it is only
     * remembered.
     */
    public void setCaptionVisible(boolean visible, boolean animated) {
        captionVisible = visible;
        if (captionView != null) {
            captionView.setVisibility(visible ? View.VISIBLE : View.GONE);
            // Only showing fades; hiding is immediate.
            if (animated && visible) {
                captionView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
            }
        }
    }
}
