/*
 * Preference row whose widget is a Switch holding a boolean value read from XML attributes, false
 * when absent. It builds on PrefItemView, using the inherited value and widgetFrame fields to find
 * and initialise the switch. Changes reach notifyValueChanged by three paths: a touch on the
 * switch, a tap on the whole row, and setChecked from code.
 */
package com.r.rplayer.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.r.rplayer.R;

public class PrefSwitchView extends PrefItemView {
    private Switch switchView;

    public PrefSwitchView(Context context) {
        this(context, null);
    }

    public PrefSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrefSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getWidgetLayoutResId() {
        return R.layout.pref_switch_view;
    }

    /**
     * Produces a Boolean, which the (boolean) cast in initAttributes relies on.
     */
    @Override
    protected Object readAttributeValue(TypedArray a, int index) {
        return a.getBoolean(index, false);
    }

    /**
     * Has no effect before initAttributes has found the switch. It notifies explicitly because the
     * listener below ignores changes made from code.
     */
    public void setChecked(boolean isChecked){
        if (switchView != null){
            switchView.setChecked(isChecked);
            notifyValueChanged(isChecked);
        }
    }

    @Override
    public void setValue(Object value) {
        super.setValue(value);
    }

    @Override
    protected void initAttributes(AttributeSet attrs) {
        // The parent call comes first because the code below reads the inherited widgetFrame and
        // value fields.
        super.initAttributes(attrs);
        if (widgetFrame != null){
            switchView = widgetFrame.findViewById(R.id.switch_view);
            if (switchView != null){
                // Turns off the switch's own saved-state restore, so its checked state comes only
                // from value and not from a restored instance state.
                switchView.setSaveEnabled(false);
                if (value != null){
                    switchView.setChecked((boolean)value);
                }
                switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only presses on the switch itself are reported. Calls to setChecked from
                        // code, such as the row tap below, normally leave isPressed false, so
                        // those paths notify on their own and are not reported twice.
                        if (buttonView.isPressed()){
                            notifyValueChanged(isChecked);
                        }
                    }
                });
            }
        }
        // Tapping anywhere on the row toggles the switch and reports the new state.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchView != null){
                    switchView.setChecked(!switchView.isChecked());
                    notifyValueChanged(switchView.isChecked());
                }
            }
        });
    }
}
