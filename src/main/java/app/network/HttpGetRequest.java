/*
 * Builds a GET URL from a base address and a parameter map, sends it over HTTPS with fixed
 * timeouts and any headers added beforehand, and returns the status code with the body read as
 * UTF-8 text. Headers are collected through chained addHeader calls and read only inside execute,
 * so they must be added before it runs. execute joins the query string, opens and configures the
 * connection, reads the body, and in every outcome closes the stream and disconnects.
 */
package app.network;

import app.crashlytics.DebugLogger;

import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorkers;
import com.google.firebase.crashlytics.internal.network.HttpResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpGetRequest {
    private final String url;
    /**
     * The caller's map, kept as given; its iteration order sets the order of pairs in the query
     * string.
     */
    private final Map<String, String> params;
    private final Map<String, String> headers;

    public HttpGetRequest(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
        this.headers = new HashMap<>();
    }

    /**
     * Keys are written as they are and only values are URL-encoded as UTF-8; a null value yields
     * "key=". For example, {q: "a b", n: null} gives "q=a+b&n=". An empty map returns "".
     */
    private String encodeParams(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder queryString = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        if (!iterator.hasNext()) {
            return "";
        }

        Map.Entry<String, String> first = iterator.next();
        queryString.append(first.getKey())
                .append("=")
                .append(first.getValue() != null ? URLEncoder.encode(first.getValue(), "UTF-8") : "");

        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            queryString.append("&")
                    .append(entry.getKey())
                    .append("=")
                    .append(entry.getValue() != null ? URLEncoder.encode(entry.getValue(), "UTF-8") : "");
        }
        return queryString.toString();
    }

    private String appendParams(String url, Map<String, String> params) throws UnsupportedEncodingException {
        String encodedParams = encodeParams(params);
        // With no parameters the base URL is returned untouched, so no stray "?" is added.
        if (encodedParams.isEmpty()) return url;

        // If the URL already has a query, the pairs join it with "&" unless it already ends in
        // "&"; e.g. "x?a=1" plus b=2 becomes "x?a=1&b=2".
        if (url.contains("?")) {
            return url + (!url.endsWith("&") ? "&" + encodedParams : encodedParams);
        }
        return url + "?" + encodedParams;
    }

    private String readBody(InputStream inputStream) throws IOException {
        // Reads in 8192-char chunks until read returns -1, so the whole stream is consumed before
        // returning.
        Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        char[] buffer = new char[8192];
        StringBuilder body = new StringBuilder();

        int count;
        while ((count = reader.read(buffer)) != -1) {
            body.append(buffer, 0, count);
        }
        return body.toString();
    }

    public HttpResponse execute() throws IOException {
        CrashlyticsWorkers.checkBlockingThread();
        HttpsURLConnection connection = null;
        InputStream inputStream = null;

        try {
            String fullUrl = appendParams(url, params);
            DebugLogger.getLogger().i("GET Request URL: " + fullUrl);

            // The cast means the URL must be https; connecting and reading each get a 10 second
            // timeout.
            connection = (HttpsURLConnection) new URL(fullUrl).openConnection();
            connection.setReadTimeout(10 * 1000);
            connection.setConnectTimeout(10 * 1000);
            connection.setRequestMethod("GET");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.addRequestProperty(header.getKey(), header.getValue());
            }
            connection.connect();
            int statusCode = connection.getResponseCode();
            // For status 400 and above HttpURLConnection throws here instead of returning a
            // stream, so execute exits with an IOException rather than a response.
            inputStream = connection.getInputStream();
            String body = null;
            if (inputStream != null) {
                body = readBody(inputStream);
            }
            return new HttpResponse(statusCode, body);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Returns this so calls can be chained; a repeated key replaces the earlier value.
     */
    public HttpGetRequest addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }
}
