/*
 * Static helpers for building a preference hierarchy in code. They create a screen on a fragment,
 * add titled categories, fill in a preference's key, default, click listener, title and summaries,
 * and add a preference with a dependency.
 */
package raldezo.material.preferences;

import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

import raldezo.utils.DimensionUtils;

public final class PreferenceUtils
{
    /**
     * Initializes the preference object: key, default value, on click 
     * listener, title (also the dialog title of dialog preferences) and summary.
     * One summary sets the summary; two set the on and off summaries
     * of a check box preference.
     */
    public static <T extends Preference> T inf(T pref, String key, 
            Object defaultValue,
            Preference.OnPreferenceClickListener listener,
            Object title, Object... titles)
    {
        // A null key, default or listener leaves that setting untouched, while the title is always
        // set.
        if(key != null)
            pref.setKey(key);
        if(defaultValue != null)
            pref.setDefaultValue(defaultValue);
        if(listener != null)
            pref.setOnPreferenceClickListener(listener);
        // The title is passed through DimensionUtils.getText with the preference's context. The
        // same text also becomes the dialog title for dialog preferences.
        CharSequence text = DimensionUtils.getText(pref.getContext(), title);
        pref.setTitle(text);
        if(pref instanceof DialogPreference)
            ((DialogPreference)pref).setDialogTitle(text);
        // The number of extra titles picks the summary style. None sets no summary and one sets
        // the summary. Two set the on and off summaries and need a CheckBoxPreference, or the cast
        // throws ClassCastException. Three or more are ignored.
        if(titles.length == 1)
            pref.setSummary(DimensionUtils.getText(pref.getContext(), titles[0]));
        else if(titles.length == 2)
        {
            ((CheckBoxPreference)pref).setSummaryOn(
                    DimensionUtils.getText(pref.getContext(), titles[0]));
            ((CheckBoxPreference)pref).setSummaryOff(
                    DimensionUtils.getText(pref.getContext(), titles[1]));
        }
        return pref;
    }

    public static PreferenceCategory addCategory(PreferenceScreen pref, CharSequence title)
    {
        final PreferenceCategory category
            = new PreferenceCategory(pref.getContext());
        category.setTitle(title);
        pref.addPreference(category);
        return category;
    }

    public static PreferenceScreen createScreen(PreferenceFragment parent)
    {
        // The new screen is installed on the fragment at once, so preferences added to it later
        // show in that fragment.
        PreferenceScreen screen = parent.getPreferenceManager()
                .createPreferenceScreen(parent.getActivity());
        parent.setPreferenceScreen(screen);
        return screen;
    }
    
    /**
     * Attaches the preference to the group and specifies dependency on key
     */
    public static void addPreferenceWithDependency(PreferenceGroup group,
            Preference pref, String dependencyKey)
    {
        // dependencyKey names the preference whose state enables or disables this one.
        group.addPreference(pref);
        pref.setDependency(dependencyKey);
    }
}
