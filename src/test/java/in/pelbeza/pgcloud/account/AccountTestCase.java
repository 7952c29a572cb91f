package in.pelbeza.pgcloud.account;

import in.pelbeza.pgcloud.AppTestCase;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Account tests, with direct calls to the backend stand-in for their set-up. */
abstract class AccountTestCase extends AppTestCase {

    /** A direct call to the backend stand-in (test set-up), returning the status code. */
    protected int call(String method, String path, String json, String token) {
        // Any IOException becomes an AssertionError, failing the test at set-up.
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
            connection.setRequestMethod(method);
            if (token != null) {
                connection.setRequestProperty("Authorization", token);
            }
            if (json != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // Status 400 and above has its body on the error stream, which can be null. The body
            // is read and discarded.
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                if (in != null) {
                    in.transferTo(new ByteArrayOutputStream());
                }
            }
            return status;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
