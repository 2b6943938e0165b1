package raldezo.common.intruder;

import android.content.Context;
import android.preference.EditTextPreference;
import android.text.InputType;
import android.text.TextUtils;

/**
 * The e-mail address for intruder photos; shows the saved address as its summary.
 */
public class EmailPreference extends EditTextPreference {

    public EmailPreference(Context context) {
        super(context);
        getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        setSummary(TextUtils.isEmpty(text) ? null : text);
    }
}
