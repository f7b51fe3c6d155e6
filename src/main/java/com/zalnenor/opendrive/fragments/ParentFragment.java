package com.zalnenor.opendrive.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.zalnenor.opendrive.events.EventMainScreenConfig;
import com.zalnenor.opendrive.util.App;

import org.greenrobot.eventbus.EventBusException;

import timber.log.Timber;

/**
 * Base of the app's fragments. It inflates and binds the layout a subclass names, runs the setup
 * hooks in a fixed order, keeps the fragment on the event bus while it is started and posts its
 * toolbar title for the main screen.
 */
public abstract class ParentFragment extends Fragment {

    //<editor-fold desc="Variables">
    /**
     * Set in onAttach and never cleared, so callbacks arriving after detach can still use it.
     */
    protected Context fragmentContext;
    //</editor-fold>

    //<editor-fold desc="Abstract">
    public abstract int provideLayoutResourceId();

    /**
     * Wires listeners and lists. Runs after the views are bound and the arguments are read.
     */
    public abstract void setViewBehaviour();

    public abstract void setScreenName();

    /**
     * Called on every start. A title failing Helper.checkIfStringIsValid leaves the main toolbar
     * unchanged.
     */
    public abstract String provideToolbarTitle();
    //</editor-fold>

    //<editor-fold desc="Hooks">
    /**
     * Reads the fragment arguments. Runs before setViewBehaviour and setupData.
     */
    public void extractArguments() {
    }

    /**
     * Loads the screen's data. Runs after setViewBehaviour, so views and their managers are set.
     */
    public void setupData(Bundle savedInstanceState) {
    }
    //</editor-fold>

    //<editor-fold desc="Lifecycle">
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        fragmentContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(provideLayoutResourceId(), container, false);
        // The binding is never undone: network callbacks in subclasses touch bound views before
        // their cancel checks, also after onDestroyView, so the fields must not become null. A
        // recreated view is bound again here.
        ButterKnife.bind(this, view);

        extractArguments();
        setViewBehaviour();
        setupData(savedInstanceState);
        setScreenName();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so fragments on the back stack don't react to events
        // meant for the visible one.
        if (!App.eventBus.isRegistered(this)) {
            try {
                App.eventBus.register(this);
            } catch (EventBusException e) {
                // EventBus refuses classes without @Subscribe methods; those need no registration.
                Timber.d("Not registered on the event bus: %s", e.getMessage());
            }
        }

        // Called on every start, so the main toolbar shows the title of the fragment that is
        // visible again after a back navigation.
        App.eventBus.post(new EventMainScreenConfig(provideToolbarTitle()));
    }

    @Override
    public void onStop() {
        if (App.eventBus.isRegistered(this)) {
            App.eventBus.unregister(this);
        }
        super.onStop();
    }
    //</editor-fold>

    //<editor-fold desc="Helpers">
    public String findString(int resId) {
        return fragmentContext.getString(resId);
    }
    //</editor-fold>
}
