/*
 * Binds an AutoBackupActivity's toolbar view to its mToolbar field and clears it again in unbind;
 * unbinding twice throws, because target is nulled the first time.
 */
package com.zalnenor.opendrive;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AutoBackupActivity_ViewBinding implements Unbinder {
    private AutoBackupActivity target;

    public AutoBackupActivity_ViewBinding(AutoBackupActivity target) {
        // Uses the window's decor view as the root for the view lookup.
        this(target, target.getWindow().getDecorView());
    }

    public AutoBackupActivity_ViewBinding(AutoBackupActivity target, View source) {
        this.target = target;

        // Finds backup_toolbar under source and casts it to Toolbar.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.backup_toolbar, "field 'mToolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        AutoBackupActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
    }
}
