/*
 * Static helpers for activity views. One attaches a click listener to an image button found by id.
 * The other swaps an existing view for a newly inflated layout at the same position in its parent.
 */
package net.bravavik.library;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

public class ViewHelper {
    public static void onImageButtonClick(Activity activity, int resId, View.OnClickListener listener) {
        final ImageButton imageButton = (ImageButton) activity.findViewById(resId);
        imageButton.setOnClickListener(listener);
    }

    public static void replaceView(Activity activity, int oldViewResourceId, int newViewResourceId) {
        View oldView = activity.findViewById(oldViewResourceId);
        ViewGroup parent = (ViewGroup) oldView.getParent();
        int index = parent.indexOfChild(oldView);
        parent.removeView(oldView);
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflating against the parent with attachToRoot false applies the parent's layout params
        // without adding the view, so addView can place it at the old index.
        View newView = inflater.inflate(newViewResourceId, parent, false);
        parent.addView(newView, index);
    }
}
