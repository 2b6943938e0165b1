/*
 * Provides the shared base for settings screens: each subclass supplies its preferences and a
 * toolbar title. The base binds those preferences to the "ui" preferences file, inflates the
 * common pref layout with a toolbar, and maps the toolbar's home button to back navigation.
 */
package raldezo.material.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import raldezo.material.R;

public abstract class BasePreferenceFragment extends PreferenceFragment {
    protected abstract void addPreferences();
    protected abstract CharSequence getTitle();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before addPreferences so that the preferences created there read and write
        // the "ui" file.
        getPreferenceManager().setSharedPreferencesName("ui");
        addPreferences();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.pref, container, false);
        UiUtils.setupToolbar(this, view, getTitle());
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so no other handler sees any menu selection.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        }
        return true;
    }
}
