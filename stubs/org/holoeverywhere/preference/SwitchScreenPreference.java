// Stand-in for HoloEverywhere 2.x org.holoeverywhere.preference.SwitchScreenPreference: a screen with a switch.
package org.holoeverywhere.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.internal.widget.ActionBarView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import com.my.mail.R;

import org.holoeverywhere.widget.Switch;

public class SwitchScreenPreference extends PreferenceScreen {
    private boolean checked;
    private Switch dialogSwitch;
    /** The user flipped a switch: the change listener may refuse the new value. */
    private final CompoundButton.OnCheckedChangeListener toggleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean value) {
            if (value == checked) {
                return;
            }
            if (callChangeListener(value)) {
                setChecked(value);
            } else {
                if (dialogSwitch != null) {
                    dialogSwitch.setChecked(checked);
                }
                notifyChanged();
            }
        }
    };

    public SwitchScreenPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        persistBoolean(checked);
        if (dialogSwitch != null) {
            dialogSwitch.setChecked(checked);
        }
        notifyChanged();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getBoolean(index, false);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        setChecked(restoreValue ? getPersistedBoolean(checked) : (Boolean) defaultValue);
    }

    @Override
    void onCreateDialogBar(ActionBarView bar) {
        dialogSwitch = (Switch) onCreateWidget();
        onBindWidget(dialogSwitch);
        bar.addView(dialogSwitch);
    }

    @Override
    View onCreateWidget() {
        Switch widget = new Switch(getContext());
        widget.setId(R.id.switchWidget);
        return widget;
    }

    @Override
    void onBindWidget(View widget) {
        Switch s = (Switch) widget;
        s.setOnCheckedChangeListener(null);
        s.setChecked(checked);
        s.setOnCheckedChangeListener(toggleListener);
    }
}
