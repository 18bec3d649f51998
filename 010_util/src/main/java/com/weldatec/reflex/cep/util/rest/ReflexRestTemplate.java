/*
 * Extends RestTemplate so that every call going through the three execute overloads logs its
 * elapsed wall-clock time and the target URL at info level. Each override records the start time,
 * delegates unchanged to the parent, and logs once the result is back, so behaviour and return
 * values match plain RestTemplate. The two constructors mirror the parent's default and
 * message-converter forms.
 */
package com.weldatec.reflex.cep.util.rest;

import java.net.URI;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.ResponseExtractor;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class ReflexRestTemplate extends RestTemplate {

    private static final Logger LOG = LoggerFactory
            .getLogger(ReflexRestTemplate.class);

    public ReflexRestTemplate() {
    }

    public ReflexRestTemplate(List<HttpMessageConverter<?>> messageConverters) {
        super(messageConverters);
    }

    @Override
    public <T> T execute(String url, HttpMethod method,
            RequestCallback requestCallback,
            ResponseExtractor<T> responseExtractor, Object... uriVariables)
            throws RestClientException {
        // Logging happens only after super.execute returns; a request that throws a
        // RestClientException leaves no duration entry.
        long start = start();
        T result = super.execute(url, method, requestCallback,
                responseExtractor, uriVariables);
        // For the String overloads this logs the URL template before variable expansion, so
        // "items/{id}" appears as written.
        LOG.info("duration: " + stop(start) + "ms for url: " + url);
        return result;
    }

    @Override
    public <T> T execute(String url, HttpMethod method,
            RequestCallback requestCallback,
            ResponseExtractor<T> responseExtractor, Map<String, ?> uriVariables)
            throws RestClientException {
        long start = start();
        T result = super.execute(url, method, requestCallback,
                responseExtractor, uriVariables);
        LOG.info("duration: " + stop(start) + "ms for url: " + url);
        return result;
    }

    @Override
    public <T> T execute(URI url, HttpMethod method,
            RequestCallback requestCallback,
            ResponseExtractor<T> responseExtractor) throws RestClientException {
        long start = start();
        T result = super.execute(url, method, requestCallback,
                responseExtractor);
        LOG.info("duration: " + stop(start) + "ms for url: " + url);
        return result;
    }

    private long start() {
        return System.currentTimeMillis();
    }

    private long stop(long start) {
        // Wall-clock difference in milliseconds: a start of 1000 and a current time of 1250 give
        // 250. Clock adjustments during a call can skew the result.
        return System.currentTimeMillis() - start;
    }

}
