/*
 * A list preference whose click can be redirected. When a condition is set and reports itself
 * available, its onSelected runs instead of the usual choice dialog. With no condition, or with
 * one that is unavailable, the click behaves like the parent's.
 */
package raldezo.material.preference;

import android.content.Context;
import android.util.AttributeSet;

public class ConditionalListPreference extends MaterialListPreference {

    public interface ConditionChecker {
        boolean isAvailable();
        void onSelected();
    }

    public ConditionChecker condition;

    public ConditionalListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick() {
        if (condition != null && condition.isAvailable()) {
            condition.onSelected();
        } else {
            super.onClick();
        }
    }
}
