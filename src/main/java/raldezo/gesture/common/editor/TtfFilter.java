/*
 * Accepts file names ending in ".ttf" in any letter case, ignoring the directory argument.
 */
package raldezo.gesture.common.editor;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

final class TtfFilter implements FilenameFilter {
    @Override
    public final boolean accept(File file, String name) {
        return name.toLowerCase(Locale.US).endsWith(".ttf");
    }
}
