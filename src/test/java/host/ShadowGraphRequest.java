package host;

import com.facebook.GraphRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * The Facebook SDK opens every Graph connection in chunked streaming mode. Android's
 * HttpURLConnection still sends a GET without a body in that mode; the JVM's, which Robolectric
 * leaves in place, throws for want of one. So every test (robolectric.properties) opens the SDK's
 * connections as on Android, minus that mode.
 */
@Implements(GraphRequest.class)
public class ShadowGraphRequest {
    @Implementation
    protected static HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
        return connection;
    }
}
