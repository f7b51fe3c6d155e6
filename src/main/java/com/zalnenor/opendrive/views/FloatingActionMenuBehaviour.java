/*
 * Moves a FloatingActionMenu up with any Snackbar in the same CoordinatorLayout and lets it back
 * down when the Snackbar goes.
 */
package com.zalnenor.opendrive.views;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.snackbar.Snackbar;

public class FloatingActionMenuBehaviour extends CoordinatorLayout.Behavior<FloatingActionMenu> {
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionMenu child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionMenu child, View dependency) {
        // Snackbar translation minus its height, capped at 0: a fully shown 48px Snackbar
        // (translation 0) lifts the menu 48px, and one slid out by 48 leaves the menu at 0.
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        child.setTranslationY(translationY);
        return true;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, FloatingActionMenu child, View dependency) {
        super.onDependentViewRemoved(parent, child, dependency);
        // Keeps an offset only when the menu's laid-out bottom is below the parent's bottom,
        // lifting it by that difference; otherwise the offset goes back to 0.
        child.setTranslationY(Math.min(0, parent.getBottom() - child.getBottom()));
    }
}
