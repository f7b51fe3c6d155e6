package com.zalnenor.opendrive.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalnenor.opendrive.R;

/**
 * Settings row whose label and value texts come from XML attributes.
 */
public class SettingsItem extends RelativeLayout {

    String label;
    String value;

    @BindView(R.id.item_container)
    RelativeLayout mRoot;

    @BindView(R.id.item_label)
    TextView mLabel;

    @BindView(R.id.item_value)
    TextView mValue;

    public SettingsItem(Context context) {
        super(context);
        init();
    }

    public SettingsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.SettingsItem,
                0, 0
        );
        // An unset attribute yields null.
        label = a.getString(R.styleable.SettingsItem_settingsLabel);
        value = a.getString(R.styleable.SettingsItem_settingsValue);
        a.recycle();
        init();
    }

    private void init() {
        // Inflating with this as root returns this view itself. The binding then replaces mRoot
        // with the inner item_container.
        mRoot = (RelativeLayout) inflate(getContext(), R.layout.item_settings, this);
        ButterKnife.bind(mRoot);
        updateUi();
    }

    private void updateUi() {
        // A null label or value, as from the one-argument constructor, shows no text.
        mLabel.setText(label);
        mValue.setText(value);
    }
}
