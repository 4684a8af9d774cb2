// Stand-in for the SGI client's request hook: applied to each request before it is executed.
package com.exalead.sgi.api;

import org.apache.http.client.methods.HttpRequestWrapper;
import org.apache.http.client.protocol.HttpClientContext;

@FunctionalInterface
public interface RequestInterceptor {

    HttpRequestWrapper intercept(HttpRequestWrapper request, HttpClientContext context);
}
