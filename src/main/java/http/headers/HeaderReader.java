package http.headers;

import java.io.EOFException;

import ma.g_2;

import okhttp3.Headers;

import qb.h_2;

/** Reads a list of HTTP headers from a source. */
public final class HeaderReader {

    public static final HeaderReader.Companion companion =  new HeaderReader.Companion((g_2) null);
    private final h_2 source;
    /**
     * One budget is shared by every line of this header block; 262144 is 256 KiB.
     */
    private long byteLimit;

    // Collects header lines until an empty line is read.
    public final Headers readHeaders() throws EOFException {
        Headers.Builder headers = new Headers.Builder();

        while (true) {
            String line = this.readLine();
            // An empty line ends the header block.
            if (line.length() == 0) {
                return headers.build();
            }

            headers.addLenient$okhttp(line);
        }
    }

    public final String readLine() throws EOFException {
        String result = this.source.N(this.byteLimit);
        // Each line reduces the budget: after a 100-character line, 262044 remain.
        this.byteLimit -= (long) result.length();


        return result;
    }

    public HeaderReader(h_2 source) {
        super();
        this.source = source;
        this.byteLimit = 262144;
    }

    public static final class Companion {

        private Companion() {}

        public Companion(g_2 marker) {
            this();
        }
    }
}
