/*
 * Replaces the ringtone picker with an in-place single-choice dialog. It lists an optional default
 * row, an optional silent row and then every ringtone the RingtoneManager's cursor returns.
 * onClick creates the manager, works out which row matches the persisted URI and builds the list.
 * Tapping a row previews it through a SoundPlayer, and OK saves only if the selection moved.
 * onDismiss closes the cursor and releases the player, so each opening starts from fresh state.
 */
package raldezo.material.preferences;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.RingtonePreference;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import raldezo.material.R;
import raldezo.utils.SoundPlayer;
import raldezo.utils.io.FileUtils;

/**
 * Material design preference for choosing a ringtone. 
 * Plays the ringtone when an item is selected.
 * When the default item is shown, it is the first element in the list.
 *
 */
public final class MaterialRingtonePreference extends RingtonePreference implements 
        DialogInterface.OnClickListener, DialogInterface.OnDismissListener
{
    /**
     * Label for the default row; setDefaultTitle turns null into "Default".
     */
    private String defaultTitle;
    /**
     * URI used for the default row, recorded by whichever of the two default-value paths ran last.
     */
    private String defaultUri;
    /**
     * Row checked when the dialog opened, compared with selectedIndex on OK; it is -1 when the
     * persisted URI is not in the list.
     */
    private int initialIndex;
    private int selectedIndex;
    
    private Dialog dialog;
    private RingtoneManager ringtoneManager;
    
    private SoundPlayer player;

    private MaterialRingtonePreference(Context context)
    {
        super(context, null);
        
        // With a null attribute set the title can only come from the theme; a missing value falls
        // back to "Default".
        if(getShowDefault())
        {
            final TypedArray a 
                = context.obtainStyledAttributes(null,
                    R.styleable.MaterialRingtonePreference);
            setDefaultTitle(a.getString(
                    R.styleable.
                    MaterialRingtonePreference_defaultItemTitle));
            a.recycle();
        }
    }

    private Uri ringtoneUriAt(int which)
    {
        final boolean showDefault = getShowDefault();
        // Rows are the default row if shown, the silent row if shown, then the ringtones. With
        // both shown, row 0 maps to defaultUri, row 1 to null for silent, and row 2 to cursor
        // ringtone 0.
        final int startIndex = 
            (showDefault ? 1 : 0) + 
            (getShowSilent() ? 1 : 0);
        return (which >= startIndex ? 
            ringtoneManager.getRingtoneUri(which - startIndex) : 
                (which == 0 && showDefault ? Uri.parse(defaultUri) : null));
    }
    
    public static MaterialRingtonePreference create(Context context,
            String key, int titleResId, Object defaultValue, 
            String defaultTitle)
    {
        CharSequence title = context.getString(titleResId);
        
        MaterialRingtonePreference p = new MaterialRingtonePreference(context);
        p.setRingtoneType(RingtoneManager.TYPE_NOTIFICATION);
        p.setKey(key);
        p.setTitle(title);
        // Without a default value the default row is hidden, so the row mapping never needs
        // defaultUri.
        if(defaultValue != null)
        {
            p.setDefaultValue(defaultValue);
            p.setDefaultTitle(defaultTitle);
        }
        else
            p.setShowDefault(false);
            
        return p;
    }
    
    private void setDefaultTitle(String newTitle)
    {
        this.defaultTitle = (newTitle == null ? "Default" : newTitle);
    }
    
    private String[] buildEntryTitles()
    {
        String[] entries;
        final boolean showDefault = getShowDefault();
        final boolean showSilent = getShowSilent();
        // The array holds one slot per cursor row plus one each for the default and silent rows.
        // The fill order matches the row mapping in ringtoneUriAt.
        final Cursor cursor = ringtoneManager.getCursor();
        int index = (showDefault ? 1 : 0);
        entries = new String[(showSilent ? 1 : 0) + 
                (cursor.getCount() + index)];
        int pos = 0;
        if(showDefault)
            entries[pos++] = defaultTitle;
        if(showSilent)
            entries[pos++] = "Silent";
        if(cursor.moveToFirst())
        {
            int titleColumn = cursor.getColumnIndex("title");
            entries[pos++] = cursor.getString(titleColumn);
            while(cursor.moveToNext())
                entries[pos++] = cursor.getString(titleColumn);
        }
        
        return entries;
    }

    /* (non-Javadoc)
     * @see android.preference.RingtonePreference#onClick()
     */
    @Override
    protected final void onClick()
    {
        if (dialog != null && dialog.isShowing())
            return;
        
        ringtoneManager = new RingtoneManager(getContext());
        ringtoneManager.setType(getRingtoneType());
        
        final String uri = getPersistedString(null);
        final boolean showDefault = getShowDefault();
        final boolean showSilent = getShowSilent();
        final int startIndex = 
            (showDefault ? 1 : 0) + 
            (showSilent ? 1 : 0);
        
        int index = 0;
        // Row 0 stays checked when the persisted URI equals the default. An empty or missing URI
        // selects the silent row when it is shown. Otherwise the URI's cursor position is shifted
        // past the extra rows, and -1 for an unknown URI is kept so no row is checked.
        if(!showDefault || !defaultUri.equals(uri))
        {
            if(showSilent && TextUtils.isEmpty(uri))
                index = (showDefault ? 1 : 0);
            else
            {
                index = (uri != null ?
                        ringtoneManager.getRingtonePosition(Uri.parse(uri)) : -1);
                if(index != -1)
                    index += startIndex;
            }
        }
        initialIndex = index;
        selectedIndex = initialIndex;
        
        // buildEntryTitles reads the cursor of the manager created above, so the manager must
        // exist before the dialog is built.
        dialog = new AlertDialog.Builder(getContext())
        .setTitle(getTitle())
        .setSingleChoiceItems(buildEntryTitles(), initialIndex, this)
        .setNegativeButton(android.R.string.cancel, this)
        .setPositiveButton(android.R.string.ok, this)
        .create();
        
        dialog.setOnDismissListener(this);
        dialog.show();
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        switch(which)
        {
        case DialogInterface.BUTTON_POSITIVE:
            dialog.dismiss();
            // Saving happens only when the checked row changed; the silent row passes a null URI
            // to onSaveRingtone.
            if(this.initialIndex != selectedIndex)
            {
                onSaveRingtone(ringtoneUriAt(selectedIndex));
                notifyChanged();
            }
            break;
            
        case DialogInterface.BUTTON_NEGATIVE:
            dialog.dismiss();
            break;
            
        default:
            // Row taps keep the dialog open. The player is created on the first tap and reused for
            // later previews.
            if(player == null)
                player = new SoundPlayer(getContext());
            selectedIndex = which;
            Uri ringtoneUri = ringtoneUriAt(which);
            player.play(ringtoneUri != null ? 
                    ringtoneUri.toString() : null);
            break;
        }
    }
    
    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnDismissListener#onDismiss(android.content.DialogInterface)
     */
    @Override
    public final void onDismiss(DialogInterface dialog)
    {
        this.dialog = null;
        // Closing the cursor here pairs with the manager created in onClick, and releasing the
        // player stops any preview together with the dialog.
        if(ringtoneManager != null)
            FileUtils.closeQuietly(ringtoneManager.getCursor());
        ringtoneManager = null;
        if(player != null)
        {
            player.release();
            player = null;
        }
    }
    
    /* (non-Javadoc)
     * @see android.preference.Preference#onGetDefaultValue(android.content.res.TypedArray, int)
     */
    @Override
    protected final Object onGetDefaultValue(TypedArray a, int index)
    {
        // Both default-value paths record the URI so the default row and the initial-index check
        // can use it.
        defaultUri = (String)super.onGetDefaultValue(a, index);
        return defaultUri;
    }

    /* (non-Javadoc)
     * @see android.preference.Preference#setDefaultValue(java.lang.Object)
     */
    @Override
    public final void setDefaultValue(Object defaultValue)
    {
        super.setDefaultValue(defaultValue);
        this.defaultUri = (String)defaultValue;
    }
}
