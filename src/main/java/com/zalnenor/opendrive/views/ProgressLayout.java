/*
 * A layout that shows an indeterminate progress bar tinted from a colour resource. The tint comes
 * from the progressColor attribute, or the accent colour when none is given. init inflates the
 * child layout, binds the bar and applies the tint. show, hide and enable only toggle this view's
 * visibility.
 */
package com.zalnenor.opendrive.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalnenor.opendrive.R;

public class ProgressLayout extends RelativeLayout {

    /**
     * Holds a resource id, not a colour value; updateUi resolves it to a colour.
     */
    private int mColorResId;

    @BindView(R.id.app_progress_container)
    RelativeLayout mContainer;

    @BindView(R.id.app_progressbar)
    ProgressBar mProgressBar;

    public ProgressLayout(Context context) {
        super(context);
        mColorResId = R.color.accent;
        init();
    }

    public ProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ProgressLayout,
                0, 0
        );
        // If progressColor is unset, the accent colour is used.
        mColorResId = a.getResourceId(R.styleable.ProgressLayout_progressColor, R.color.accent);
        a.recycle();
        init();
    }

    private void init() {
        // Inflating with this as the root attaches the layout as children and returns this.
        // mContainer briefly points at the ProgressLayout itself until the bind replaces it with
        // the app_progress_container child.
        mContainer = (RelativeLayout) inflate(getContext(), R.layout.app_progress, this);
        // Binding must happen before updateUi, which would otherwise find mProgressBar still null.
        ButterKnife.bind(mContainer);
        updateUi();
    }

    private void updateUi() {
        // SRC_IN keeps the drawable's shape and alpha but replaces its colours with the resolved
        // colour.
        mProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), mColorResId), PorterDuff.Mode.SRC_IN);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        // INVISIBLE, unlike GONE, keeps the layout's space, so the surrounding views do not shift
        // when progress hides.
        setVisibility(INVISIBLE);
    }

    public void enable(boolean enable) {
        if(enable) {
            show();
        } else {
            hide();
        }
    }

}
