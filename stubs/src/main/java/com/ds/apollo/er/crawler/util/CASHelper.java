// Stand-in for the ER crawler CAS helper: CAS REST login (TGT, service ticket, service cookies) and logout against 3DPassport.
package com.ds.apollo.er.crawler.util;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CASHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(CASHelper.class);
    private static final String TGT_COOKIE_NAME = "CASTGC";
    private static final String TICKETS_PATH = "/v1/tickets";

    public static List<Cookie> login(final String casUrl, final String serviceUrl, final String username, final String password) throws IOException {
        return login(casUrl, serviceUrl, List.of(
                new BasicNameValuePair("username", username), new BasicNameValuePair("password", password)));
    }

    public static List<Cookie> loginOnBehalf(final String casUrl, final String serviceUrl, final String serviceName, final String serviceKey) throws IOException {
        return login(casUrl, serviceUrl, List.of(
                new BasicNameValuePair("onBehalfService", serviceName), new BasicNameValuePair("serviceKey", serviceKey)));
    }

    public static void logout(final List<Cookie> cookies, final String casUrl) throws IOException {
        final String tgt = cookies.stream().filter(c -> TGT_COOKIE_NAME.equals(c.getName())).map(Cookie::getValue).findFirst().orElseThrow();
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            execute(httpClient, new HttpDelete(casUrl + TICKETS_PATH + "/" + tgt), "CAS logout");
        }
        LOGGER.debug("Logged out of CAS [casUrl='{}']", casUrl);
    }

    private static List<Cookie> login(final String casUrl, final String serviceUrl, final List<NameValuePair> credentials) throws IOException {
        final BasicCookieStore cookieStore = new BasicCookieStore();
        try (CloseableHttpClient httpClient = HttpClients.custom().setDefaultCookieStore(cookieStore).build()) {
            final HttpPost tgtRequest = new HttpPost(casUrl + TICKETS_PATH);
            tgtRequest.setEntity(new UrlEncodedFormEntity(credentials, StandardCharsets.UTF_8));
            final URI tgtUri;
            try (CloseableHttpResponse response = httpClient.execute(tgtRequest)) {
                EntityUtils.consume(response.getEntity());
                final Header location = response.getFirstHeader("Location");
                if (response.getStatusLine().getStatusCode() != 201 || location == null) {
                    throw new IOException("CAS login refused: status " + response.getStatusLine().getStatusCode() + " [casUrl='" + casUrl + "']");
                }
                tgtUri = tgtRequest.getURI().resolve(location.getValue());
            }
            final String tgt = tgtUri.getPath().substring(tgtUri.getPath().lastIndexOf('/') + 1);

            final HttpPost stRequest = new HttpPost(tgtUri);
            stRequest.setEntity(new UrlEncodedFormEntity(List.of(new BasicNameValuePair("service", serviceUrl)), StandardCharsets.UTF_8));
            final String serviceTicket = execute(httpClient, stRequest, "CAS service ticket request").trim();

            try {
                execute(httpClient, new HttpGet(new URIBuilder(serviceUrl).addParameter("ticket", serviceTicket).build()), "CAS service ticket validation");
            } catch (final URISyntaxException e) {
                throw new IOException("Invalid service URL '" + serviceUrl + "'", e);
            }

            final BasicClientCookie tgtCookie = new BasicClientCookie(TGT_COOKIE_NAME, tgt);
            tgtCookie.setDomain(tgtUri.getHost());
            final String casPath = URI.create(casUrl).getPath();
            tgtCookie.setPath(casPath.isEmpty() ? "/" : casPath);
            cookieStore.addCookie(tgtCookie);
            LOGGER.debug("Logged in to CAS [casUrl='{}', serviceUrl='{}']", casUrl, serviceUrl);
            return cookieStore.getCookies();
        }
    }

    private static String execute(final CloseableHttpClient httpClient, final HttpUriRequest request, final String what) throws IOException {
        try (CloseableHttpResponse response = httpClient.execute(request)) {
            final String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            if (response.getStatusLine().getStatusCode() / 100 != 2) {
                throw new IOException(what + " failed: status " + response.getStatusLine().getStatusCode() + " [url='" + request.getURI() + "']");
            }
            return body;
        }
    }

    private CASHelper() {
    }
}
