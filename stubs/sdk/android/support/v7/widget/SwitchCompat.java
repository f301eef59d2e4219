// Stand-in for appcompat-v7's android.support.v7.widget.SwitchCompat (ValueCardSetUp's notification switch).
// appcompat-v7 is served only as an AAR whose classes need its own resources and the support-v4 28 libraries,
// which cannot sit beside the support-v4 r7 jar the app is built on; the platform Switch does the same work.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * Unlike appcompat's SwitchCompat, which extends CompoundButton and also has a three-argument
 * constructor, this one extends the platform Switch.
 */
public class SwitchCompat extends Switch {
    public SwitchCompat(Context context) {
        super(context);
    }

    public SwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
