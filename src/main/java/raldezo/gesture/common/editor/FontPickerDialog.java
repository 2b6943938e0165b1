/*
 * Lists the .ttf files in /system/fonts and shows them in a list where each row previews the
 * sample text in that font, with the file name underneath and a radio button on the current
 * choice. Tapping a row reports the file name to the listener together with the caller's request
 * code, then closes the dialog. The file list is a static array that all instances share, and
 * FontAdapter and FontViewHolder read it along with the dialog's sample text and listener.
 * loadTypeface and resolveTypeface are static helpers, so other editor code can build a typeface
 * from a stored font name.
 */
package raldezo.gesture.common.editor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import raldezo.gesture.common.R;
import raldezo.utils.ToastUtils;

final class FontPickerDialog extends android.support.v7.app.AlertDialog {
    /**
     * Shared by every dialog and filled on first use. If the directory listing returns null, this
     * stays null and the next dialog tries again; an empty array is kept and never reloaded.
     */
    private static String[] fontNames;
    private final String sampleText;
    private final int requestCode;
    private final OnFontSelectedListener listener;

    FontPickerDialog(Context context, String sampleText, String savedFont, int requestCode, OnFontSelectedListener listener) {
        super(context);
        // A null, empty or whitespace-only sample falls back to a fixed preview string, so every
        // row shows some text.
        this.sampleText = sampleText == null || sampleText.trim().equals("") ? "123 abc ABC": sampleText;
        this.requestCode = requestCode;
        this.listener = listener;

        // The assignment inside the condition means the directory is read only while the cache is
        // null. File.list returns null when the directory cannot be read.
        if (fontNames == null && (fontNames = new File("/system/fonts/").list(new TtfFilter())) != null) {
            // On API 14 and up the custom comparator puts Roboto files first; older versions use
            // plain string order.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                Arrays.sort(fontNames, new FontNameComparator());
            } else {
                Arrays.sort(fontNames);
            }
        }

        if (fontNames != null && fontNames.length > 0) {
            RecyclerView rv = (RecyclerView) View.inflate(getContext(), R.layout.recycler_v, null);
            rv.setHasFixedSize(true);
            rv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            // The saved font is matched exactly against the file names. When nothing matches, -1
            // means no row starts checked and the list does not scroll.
            rv.setAdapter(new FontAdapter(rv, indexOf(savedFont, fontNames)));
            setView(rv);
        } else {
            // With no fonts the dialog shows a message instead of a list, and only Cancel is left.
            setMessage("No fonts found.");
        }
        // A null click listener means Cancel just closes the dialog without calling the font
        // listener.
        setButton(BUTTON_NEGATIVE, getContext().getString(android.R.string.cancel), (OnClickListener) null);
    }

    /**
     * Linear search that returns -1 for a null name, a null array or no match.
     */
    private static int indexOf(String fileName, String[] items) {
        if (fileName == null || items == null)
            return -1;
        for (int i = 0; i < items.length; i++) {
            if (fileName.equals(items[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The path is a file name relative to /system/fonts. On any failure the font name and
     * exception are logged to Crashlytics, a toast is shown and null is returned.
     */
    static Typeface loadTypeface(Context c, String path) {
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromFile("/system/fonts/" + path);
        } catch (Exception e) {
            com.crashlytics.android.Crashlytics.setString("font", path);
            com.crashlytics.android.Crashlytics.logException(e);
            ToastUtils.showToast(c, String.format("Failed to load font %s", path));
        }
        return typeface;
    }

    /**
     * A stored font file takes priority. Otherwise a non-zero string resource gives a family name
     * that is created with the given style, and null is returned when neither is set.
     */
    static Typeface resolveTypeface(Context c, String fontPath, int titleRes, int style) {
        if (fontPath != null) {
            return loadTypeface(c, fontPath);
        }
        if (titleRes != 0) {
            return Typeface.create(c.getString(titleRes), style);
        }
        return null;
    }

    interface OnFontSelectedListener {
        void onFontSelected(int requestCode, String fontName);
    }

    private final class FontAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        private RecyclerView recyclerView;
        /**
         * The adapter position of the checked row, or -1 when none is checked.
         */
        private int selectedPosition;

        FontAdapter(RecyclerView rv, int fontsIndex) {
            recyclerView = rv;
            selectedPosition = fontsIndex;
            if (fontsIndex >= 0)
                rv.scrollToPosition(fontsIndex);
        }

        @Override
        public final int getItemCount() {
            // fontNames is non-null here, because the constructor only builds this adapter when
            // the list has at least one entry.
            return fontNames.length;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = View.inflate(getContext(), R.layout.font_item, null);
            v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            v.setOnClickListener(this);
            return new FontViewHolder(v);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FontViewHolder h = (FontViewHolder) holder;
            // The typeface is loaded again on every bind. A failed load gives null, so the sample
            // falls back to the default typeface in red to mark the broken font.
            Typeface tf = loadTypeface(getContext(), fontNames[position]);
            h.titleView.setTypeface(tf);
            h.titleView.setTextColor(tf != null ? Color.WHITE: Color.RED);
            // Drops the last four characters, the extension the filter guaranteed:
            // "Roboto-Bold.ttf" becomes "Roboto-Bold".
            h.subtitleView.setText(fontNames[position].substring(0, fontNames[position].length() - 4));
            h.radioButton.setChecked(position == selectedPosition);
        }

        @Override
        public final void onClick(View v) {
            FontViewHolder h = (FontViewHolder) recyclerView.getChildViewHolder(v);
            int position = h.getAdapterPosition();

            // Tapping the row that is already checked changes nothing and does not notify the
            // listener, but the dialog still closes.
            if (selectedPosition != position) {
                // The previous row may be off screen, or the selection may be -1; then no holder
                // is found, and a later bind unchecks that row because selectedPosition has
                // changed.
                FontViewHolder prevH = (FontViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedPosition);
                if (prevH != null) {
                    prevH.radioButton.setChecked(false);
                }

                h.radioButton.setChecked(true);
                selectedPosition = position;
                if (listener != null)
                    listener.onFontSelected(requestCode, fontNames[selectedPosition]);
            }
            dismiss();
        }
    }

    private final class FontViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView subtitleView;
        private RadioButton radioButton;

        /**
         * The sample text is the same for every row, so it is set once when the holder is created,
         * not on each bind.
         */
        FontViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.text1);
            titleView.setText(sampleText);
            subtitleView = (TextView) view.findViewById(R.id.text2);
            radioButton = (RadioButton) view.findViewById(R.id.radio);
        }
    }

    private static final class FontNameComparator implements Comparator {
        //sorts TTFs, putting Roboto fonts at the top
        @Override
        public int compare(Object first, Object second) {
            String s1 = (String)first;
            String s2 = (String)second;

            String name1 = s1.toLowerCase(Locale.US);
            String name2 = s2.toLowerCase(Locale.US);

            if (name1.startsWith("roboto")) {
                if (!name2.startsWith("roboto")) {
                    return -1;
                }
            } else {
                if (name2.startsWith("roboto")) {
                    return 1;
                }
            }
            // When both names start with "roboto", or neither does, plain case-sensitive order
            // decides, so uppercase letters sort before lowercase.
            return s1.compareTo(s2);
        }
    }
}
