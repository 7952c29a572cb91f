/*
 * Reads HTTP header lines from an okio source into okhttp Headers until an empty line. Lines read
 * by readHeaders or by readLine directly share one byte budget, starting at 262144, which
 * readUtf8LineStrict enforces by throwing when no line end appears within it.
 */
package http.headers;

import java.io.IOException;

import kotlin.jvm.internal.DefaultConstructorMarker;

import okhttp3.Headers;

import okio.BufferedSource;

/** Reads a list of HTTP headers from a source. */
public final class HeaderReader {

    public static final HeaderReader.Companion companion =  new HeaderReader.Companion(null);
    private final BufferedSource source;
    private long byteLimit;

    // Collects header lines until an empty line is read.
    public final Headers readHeaders() throws IOException {
        Headers.Builder headers = new Headers.Builder();

        while (true) {
            String line = this.readLine();
            if (line.length() == 0) {
                return headers.build();
            }

            headers.addLenient$okhttp(line);
        }
    }

    public final String readLine() throws IOException {
        String result = this.source.readUtf8LineStrict(this.byteLimit);
        // Only the returned characters are subtracted, not the line terminator; for example, a
        // 100-character line lowers the limit from 262144 to 262044.
        this.byteLimit -= result.length();


        return result;
    }

    public HeaderReader(BufferedSource source) {
        super();
        this.source = source;
        this.byteLimit = 262144;
    }

    public static final class Companion {

        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
