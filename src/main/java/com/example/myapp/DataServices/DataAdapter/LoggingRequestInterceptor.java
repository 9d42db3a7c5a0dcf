/*
 * Spring HTTP interceptor that executes each request, then reads the whole response body into a
 * string kept in the static AnimationTiming.lastResponseBody. It returns the response unchanged.
 * Reading errors are caught and sent to CrashReporter, so they never fail the request.
 */
package com.example.myapp.DataServices.DataAdapter;

import app.registration3.AnimationTiming;

import com.example.myapp.Analytics.CrashReporter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

public class LoggingRequestInterceptor implements ClientHttpRequestInterceptor {

    private void log(String tag, HttpRequest request, byte[] body, ClientHttpResponse response) {

        try
        {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getBody()));

            StringBuilder content = new StringBuilder();

            String line;
            // readLine strips line breaks, so a body of "a\nb" is stored as "ab".
            while ((line = bufferedReader.readLine()) != null)
                content.append(line);

            AnimationTiming.lastResponseBody = content.toString();

            InputStream inputStream = response.getBody();

            // Reset is attempted only when the stream supports marks, because InputStream.reset
            // otherwise throws IOException.
            if (inputStream.markSupported())
                inputStream.reset();
        }
        catch(Exception ex)
        {
            CrashReporter.report(ex);
        }
    }


    @Override
    public ClientHttpResponse intercept(HttpRequest httpRequest, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        // The request is executed first, so reading the body cannot change what was sent.
        final ClientHttpResponse response = execution.execute(httpRequest, body);
        this.log(LoggingRequestInterceptor.class.getCanonicalName(), httpRequest, body, response);
        return response;
    }
}
