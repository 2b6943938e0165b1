/*
 * Copies an input stream into an output stream in 1024-byte chunks.
 */
package raldezo.gesture.recognizer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import raldezo.utils.io.FileUtils;

public final class StreamCopy {

    static void copyStream(InputStream in, OutputStream out) throws IOException {
        int count;
        byte[] buffer = new byte[1024];
        try {
            while (true) {
                count = in.read(buffer);
                // Stops on end of stream or a zero-byte read; both streams are closed even when an
                // exception occurs.
                if (count <= 0) {
                    break;
                }
                out.write(buffer, 0, count);
            }
            return;
        } finally {
            FileUtils.closeQuietly(in);
            FileUtils.closeQuietly(out);
        }
    }
}
