/*
 * Stores and matches the user's gesture in files and libraries from android.gesture. A temporary
 * library is copied from a bundled raw resource, drawings are added to it, and saveGesture
 * promotes it to the permanent library and writes the stroke count to its own file. Matching sends
 * gestures through recognize, which falls back to rankPredictions when the framework returns NaN
 * scores. The permanent library and the stroke count are cached in static fields until saveGesture
 * or clear resets them.
 */
package raldezo.gesture.recognizer;

import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.gesture.Prediction;
import android.os.Build;

import com.crashlytics.android.Crashlytics;

import raldezo.utils.Reflection;
import raldezo.utils.ToastUtils;
import raldezo.utils.io.FileUtils;
import raldezo.utils.io.StorageHelper;
import raldezo.utils.pref.Prefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

public final class GestureStore {
    /**
     * Zero or less means not loaded; getStrokeCount then reads the file.
     */
    private static int cachedStrokeCount = 0;
    /**
     * Lazily loaded cache of the permanent library; it is set to null so the next getLibrary
     * reloads from disk.
     */
    private static GestureLibrary library;

    // Joins all strokes of a multi-stroke gesture into a single stroke.
    private static Gesture normalizeGesture(Gesture gesture) {
        // A single-stroke gesture is returned as the same object. A gesture with two strokes of 3
        // and 2 points becomes one stroke of 5 points in drawing order, with all timestamps 0.
        if (gesture.getStrokesCount() > 1) {
            ArrayList<GesturePoint> points = new ArrayList();
            for (GestureStroke gestureStroke : gesture.getStrokes()) {
                // GestureStroke.points alternates x and y, so i steps by 2 and reads each pair.
                for (int i = 0; i < gestureStroke.points.length; i += 2) {
                    points.add(new GesturePoint(gestureStroke.points[i], gestureStroke.points[i + 1], 0));
                }
            }
            gesture = new Gesture();
            gesture.addStroke(new GestureStroke(points));
        }
        return gesture;
    }

    static GestureLibrary getLibrary(Context context) {
        GestureLibrary gestureLibrary = library;
        if (gestureLibrary == null) {
            // The load happens once per cache reset; later calls return the same instance.
            gestureLibrary = GestureLibraries.fromFile(StorageHelper.getFileInDir("gesture", context));
            library = gestureLibrary;
            library.load();
            gestureLibrary = library;
        }
        return gestureLibrary;
    }

    private static ArrayList<Prediction> recognize(GestureLibrary gestureLibrary, Gesture gesture, Context context) {
        ArrayList<Prediction> list = gestureLibrary.recognize(gesture);
        if (containsNaN(list)) {
            // rankPredictions returns null on any reflection failure, and callers must handle a
            // null list.
            list = rankPredictions(gestureLibrary, gesture);
            // Reports still-NaN scores only once.
            if (containsNaN(list) && Prefs.getLong2(context, "misc", "nan") != 1) {
                Crashlytics.logCustom(new Crashlytics.CustomEvent("nan")
                        .putCustomAttribute("sys", String.format("%s %s %s", Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL))
                        .putCustomAttribute("version", ToastUtils.getAppVersion(context)));
                // Storing 1 under "misc"/"nan" stops further events on this device until the
                // preference is cleared.
                Prefs.setLong(context, "misc", "nan", 1L);
            }
        }
        return list;
    }

    public static void saveGesture(Context context, Gesture gesture) {
        File gestureFile = StorageHelper.getFileInDir("gesture", context);
        gestureFile.delete();
        // The temporary library, holding the bundled entries plus the first drawing, becomes the
        // permanent file.
        StorageHelper.getFileInDir("gesture_temp", context).renameTo(gestureFile);
        // Clearing the cache forces getLibrary to load the renamed file instead of returning the
        // old instance.
        library = null;
        library = getLibrary(context);
        // Adds the confirming drawing, so the permanent library holds both drawings under the
        // label "gesture".
        saveToLibrary(library, gesture);
        try {
            // The cache is updated before the write, so if writing fails this process uses the new
            // count while the file keeps the old one.
            cachedStrokeCount = gesture.getStrokesCount();
            FileUtils.writeFile(cachedStrokeCount + "", StorageHelper.getFileInDir("s0Tr6OKECNgjoEHMaZdb", context), false, false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveToLibrary(GestureLibrary gestureLibrary, Gesture gesture) {
        // All entries share the label "gesture"; multi-stroke drawings are merged into one stroke
        // first, and save writes the library to its file.
        gestureLibrary.addGesture("gesture", normalizeGesture(gesture));
        gestureLibrary.save();
    }

    public static boolean checkConsistency(float threshold, Context context) {
        ArrayList gestures = getLibrary(context).getGestures("gesture");
        // With fewer than two stored drawings there is nothing to compare, so the check passes.
        if (gestures == null || gestures.size() < 2) {
            return true;
        }
        // This library is never loaded or saved, so it holds only the first drawing added below.
        GestureLibrary tempLibrary = GestureLibraries.fromFile(context.getFileStreamPath("aaa"));
        tempLibrary.addGesture("gesture", (Gesture) gestures.get(0));
        ArrayList<Prediction> predictions = recognize(tempLibrary, (Gesture) gestures.get(1), context);
        // Compares the second drawing with the first; with a threshold of 2.0, a top score of 2.5
        // passes and 1.5 fails.
        return predictions != null && !predictions.isEmpty() && predictions.get(0).score >= threshold;
    }

    public static boolean matchesGesture(Gesture gesture, GestureLibrary gestureLibrary, int strokeCount, float threshold, Context context) {
        boolean matched = false;
        // A stroke-count mismatch fails before recognition; for example, a stored count of 2
        // rejects any one-stroke gesture.
        if (strokeCount != gesture.getStrokesCount()) {
            return false;
        }
        // Normalized to match how saveToLibrary stored the entries.
        ArrayList predictions = recognize(gestureLibrary, normalizeGesture(gesture), context);
        if (predictions == null || predictions.isEmpty()) {
            return false;
        }
        Prediction prediction = (Prediction) predictions.get(0);
        String name = prediction.name;
        // A top match labelled "sl" always fails, whatever its score.
        if ("sl".equals(name)) {
            return false;
        }
        if ("gesture".equals(name)) {
            if (prediction.score >= threshold) {
                matched = true;
            }
            return matched;
        }
        // Any other top label throws, so the library passed in must hold only "gesture" and "sl"
        // entries.
        throw new IllegalArgumentException();
    }

    static boolean matchesSingleStroke(Gesture gesture, GestureLibrary gestureLibrary, Context context) {
        if (gesture.getStrokesCount() != 1) {
            return false;
        }
        ArrayList predictions = recognize(gestureLibrary, gesture, context);
        // The score must be strictly above 5.0; a score of exactly 5.0 does not match.
        return (predictions == null || predictions.isEmpty()) ? false : ((Prediction) predictions.get(0)).score > 5.0d;
    }

    private static boolean containsNaN(ArrayList<Prediction> predictions) {
        // A null list is treated as having no NaN scores.
        if (predictions != null) {
            Iterator it = predictions.iterator();
            while (it.hasNext()) {
                if (Double.isNaN(((Prediction) it.next()).score)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int getStrokeCount(Context context) {
        if (cachedStrokeCount <= 0) {
            try {
                String text = FileUtils.readFileText(StorageHelper.getFileInDir("s0Tr6OKECNgjoEHMaZdb", context));
                // A missing file, read as null text, and any parse error, caught below, both give
                // 1; for example, the text "3" gives 3.
                cachedStrokeCount = text == null ? 1 : Integer.parseInt(text);
            } catch (Exception e) {
                cachedStrokeCount = 1;
            }
        }
        return cachedStrokeCount;
    }

    // Recomputes prediction scores through the framework's hidden gesture classes, keeping the best score per label.
    private static ArrayList<Prediction> rankPredictions(GestureLibrary gestureLibrary, Gesture gesture) {
        ArrayList<Prediction> result;
        try {
            Class instanceClass = Class.forName("android.gesture.Instance");
            Method declaredMethod = instanceClass.getDeclaredMethod("createInstance", new Class[]{Integer.TYPE, Integer.TYPE, Gesture.class, String.class});
            declaredMethod.setAccessible(true);
            // The instance's vector is compared against each stored instance's vector below.
            Object gestureInstance = declaredMethod.invoke(null, new Object[]{Integer.valueOf(2), Integer.valueOf(2), gesture, null});
            Object store = Reflection.getFieldValue(gestureLibrary, "mStore");
            Object classifier = Reflection.getFieldValue(store, "mClassifier");
            float[] vector = (float[]) Reflection.getFieldValue(gestureInstance, "vector");
            ArrayList list = (ArrayList) Reflection.invokeMethod(classifier, "getInstances", new Object[0]);
            TreeMap scores = new TreeMap();
            int i = 0;
            while (i < list.size()) {
                double score;
                String label;
                Double best;
                Object instance = list.get(i);
                float[] instanceVector = (float[]) Reflection.getFieldValue(instance, "vector");
                // Instances whose vector length differs are skipped, so their labels get no
                // prediction.
                if (instanceVector.length == vector.length) {
                    double angle = VectorAngle.angleBetween(instanceVector, vector);
                    // An angle of 0 means identical direction and would divide by zero, so it
                    // receives the largest score. Otherwise an angle of 0.5 scores 2.0 and 0.25
                    // scores 4.0.
                    if (angle == 0.0d) {
                        score = Double.MAX_VALUE;
                    } else {
                        score = 1.0d / angle;
                    }
                    label = (String) Reflection.getFieldValue(instance, "label");
                    best = (Double) scores.get(label);
                    // For each label, only the highest score is kept; if one label has scores 2.0
                    // and 4.0, it keeps 4.0.
                    if (best == null || score > best.doubleValue()) {
                        scores.put(label, Double.valueOf(score));
                    }
                }
                i++;
            }
            list = new ArrayList();
            for (String label : (Set<String>) scores.keySet()) {
                Double best = (Double) scores.get(label);
                Constructor declaredConstructor = Prediction.class.getDeclaredConstructor(new Class[]{String.class, Double.TYPE});
                declaredConstructor.setAccessible(true);
                list.add((Prediction) declaredConstructor.newInstance(new Object[]{label, best}));
            }
            Field declaredField = Class.forName("android.gesture.InstanceLearner").getDeclaredField("sComparator");
            declaredField.setAccessible(true);
            // Sorted with the framework's own comparator, so the ordering matches
            // GestureLibrary.recognize.
            Collections.sort(list, (Comparator) declaredField.get(null));
            result = list;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.setString("sys", String.format("%s %s %s", Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL));
            Crashlytics.logException(e);
            return null;
        }
        return result;
    }

    public static void clear(Context context) {
        StorageHelper.getFileInDir("gesture", context).delete();
        library = null;
        StorageHelper.getFileInDir("s0Tr6OKECNgjoEHMaZdb", context).delete();
        // Resetting to 0 makes the next getStrokeCount read the file again; because the file was
        // deleted, that read yields 1.
        cachedStrokeCount = 0;
    }

    static GestureLibrary createTempLibrary(Context context) {
        File tempFile = StorageHelper.getFileInDir("gesture_temp", context);
        int rawId = GestureResources.RawIds.sl;
        try {
            // A failed copy is ignored, and the library then loads whatever the temporary file
            // holds. The copy overwrites any earlier temporary drawings.
            StreamCopy.copyStream(context.getResources().openRawResource(rawId), new FileOutputStream(tempFile));
        } catch (IOException e) {
        }
        GestureLibrary tempLibrary = GestureLibraries.fromFile(tempFile);
        tempLibrary.load();
        return tempLibrary;
    }

    public static void deleteTempLibrary(Context context) {
        // Removes the file that saveGesture would otherwise promote.
        StorageHelper.getFileInDir("gesture_temp", context).delete();
    }
}
