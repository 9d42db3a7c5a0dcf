package com.example.myapp.DataServices.DataAdapter;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.client.BufferingClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Builds the RestTemplate of the requests that go to a plain URL instead of the RPC service (server
 * status page, media upload, Instagram profile). Each call gets a fresh template, since callers may
 * replace its converters. Bodies are read and written as JSON by Jackson, with unknown properties
 * ignored; responses are buffered so that LoggingRequestInterceptor can read a body and hand it on.
 */
public final class SpringFactory {

    /**
     * Connect and read timeout, the same 10 s the RPC client uses.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    private SpringFactory() {
    }

    public static RestTemplate getRestTemplate() {
        SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
        requestFactory.setConnectTimeout(TIMEOUT_MILLIS);
        requestFactory.setReadTimeout(TIMEOUT_MILLIS);
        RestTemplate restTemplate = new RestTemplate(new BufferingClientHttpRequestFactory(requestFactory));

        MappingJackson2HttpMessageConverter jsonConverter = new MappingJackson2HttpMessageConverter();
        jsonConverter.setObjectMapper(new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false));
        List<HttpMessageConverter<?>> converters = new ArrayList<>();
        converters.add(jsonConverter);
        converters.add(new StringHttpMessageConverter());
        restTemplate.setMessageConverters(converters);

        List<ClientHttpRequestInterceptor> interceptors = new ArrayList<>();
        interceptors.add(new LoggingRequestInterceptor());
        restTemplate.setInterceptors(interceptors);
        return restTemplate;
    }
}
