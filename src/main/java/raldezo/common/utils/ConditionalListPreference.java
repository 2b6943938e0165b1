package raldezo.common.utils;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class ConditionalListPreference extends ListPreference {
    public ConditionalListPreference(Context context) {
        super(context);
    }

    public ConditionalListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // When shouldIntercept() returns true, the click runs the interceptor's action instead of opening the list dialog.
    public static interface ClickInterceptor {
        boolean shouldIntercept();
        void runInterceptedAction();
    }

    public ClickInterceptor interceptor;

    @Override
    public void onClick() {
        if (interceptor != null && interceptor.shouldIntercept()) {
            interceptor.runInterceptedAction();
        } else {
            super.onClick();
        }
    }
}
