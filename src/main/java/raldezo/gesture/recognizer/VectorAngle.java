package raldezo.gesture.recognizer;

public final class VectorAngle {

    // Angle between two interleaved (x, y) vectors, PI / 2 when their dot product is zero.
    static float angleBetween(float[] first, float[] second) {
        float dot = 0;
        float cross = 0;
        int i = 0;
        while (i < first.length) {
            dot += (first[i] * second[i]) + (first[(i + 1)] * second[(i + 1)]);
            cross += (first[i] * second[(i + 1)]) - (first[(i + 1)] * second[i]);
            i += 2;
        }
        if (dot != 0) {
            // rounding can put the cosine of equal or opposite vectors just outside [-1, 1], where acos is NaN
            return (float) Math.acos(Math.max(-1, Math.min(1, cross * ((cross / dot) * Math.cos(Math.atan(cross / dot))) + dot * Math.cos(Math.atan(cross / dot)))));
        }
        return (float) 1.5707964;
    }
}
