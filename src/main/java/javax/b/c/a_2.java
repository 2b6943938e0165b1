/*
 * Reads bytes from a shared array and cuts sub-streams over that same array, each keeping its own
 * start offset so that positions and slice bounds count from its own first byte.
 */
package javax.b.c;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.b.b.r;

public final class a_2 extends ByteArrayInputStream implements r {
    /** Offset of this stream's first byte within the shared buffer. */
    protected int a = 0;

    public a_2(final byte[] buf) {
        super(buf);
    }

    private a_2(final byte[] buf, final int offset, final int length) {
        super(buf, offset, length);
        this.a = offset;
    }

    @Override
    public final long a() {
        return pos - a;
    }

    @Override
    public final InputStream a(long start, long end) {
        if (start < 0) {
            throw new IllegalArgumentException("start < 0");
        } else {
            // an end of -1 means up to the end of this stream
            if (end == -1) end = count - a;
            // Example: with a = 10, start 5 and end 20 give a stream of 15 bytes beginning at
            // buffer index 15.
            return new a_2(buf, a + (int) start, (int) (end - start));
        }
    }
}
