/*
 * Describes a fragment to place, an optional back-stack entry name and whether the swap joins the
 * back stack, all copied from Builder when build runs. getNameForBackstack returns the supplied
 * name when it passes the helper check and otherwise the fragment's simple class name.
 */
package com.zalnenor.opendrive.events;

import androidx.fragment.app.Fragment;

import com.zalnenor.opendrive.util.Helper;

public class EventReplaceMainFragment {

    //<editor-fold desc="Variables">
    private final Fragment fragment;

    public Fragment getFragment() {
        return fragment;
    }

    private final String backStackEntryName;

    public String getBackStackEntryName() {
        return backStackEntryName;
    }

    /**
     * The constructor overwrites this true initializer with the builder's flag, which is false
     * unless withAddToBackStack(true) was called.
     */
    private boolean addToBackStack = true;

    public boolean isAddToBackStack() {
        return addToBackStack;
    }
    //</editor-fold>

    //<editor-fold desc="Constructor/Builder">
    private EventReplaceMainFragment(Builder builder) {
        fragment = builder.fragment;
        backStackEntryName = builder.backStackEntryName;
        addToBackStack = builder.addToBackStack;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        //<editor-fold desc="Builder">
        private Fragment fragment;
        private String backStackEntryName;
        private boolean addToBackStack;
        //</editor-fold>

        //<editor-fold desc="Constructor">
        private Builder() { }
        //</editor-fold>

        //<editor-fold desc="Setter">
        public Builder withFragment(Fragment val) {
            fragment = val;
            return this;
        }

        public Builder withBackStackEntryName(String val) {
            backStackEntryName = val;
            return this;
        }

        public Builder withAddToBackStack(boolean val) {
            addToBackStack = val;
            return this;
        }
        //</editor-fold>

        //<editor-fold desc="Build">
        public EventReplaceMainFragment build() {
            return new EventReplaceMainFragment(this);
        }
        //</editor-fold>
    }
    //</editor-fold>

    //<editor-fold desc="Setter/Getter">
    public String getNameForBackstack() {
        // An accepted name wins; otherwise the fragment's simple class name is used, so an
        // instance of a class FolderFragment yields "FolderFragment", which needs a non-null
        // fragment.
        return Helper.checkIfStringIsValid(backStackEntryName) ? backStackEntryName : fragment.getClass().getSimpleName();
    }
    //</editor-fold>
}
