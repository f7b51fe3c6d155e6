// Stand-in for PhotoView (com.github.chrisbanes.photoview.PhotoView), which the Maven registry does
// not serve. The app only inflates it from XML and uses it as a plain ImageView, so this is one.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view for the gallery pages. Shows its drawable like any ImageView; no zoom gestures.
 */
public class PhotoView extends AppCompatImageView {

    //<editor-fold desc="Constructors">
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    //</editor-fold>
}
