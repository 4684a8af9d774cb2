/*
 * Starts a standalone webapp once and checks that healthcheck answers 204 to both GET and HEAD,
 * and that crawlServices is set after startup.
 */
package com.ds.apollo.er.crawler.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HealthcheckTest extends WebAppTestBase {

    @BeforeAll
    static void startWebApp() throws Exception {
        startStandalone(newDir("healthcheck"), true);
    }

    @Test
    void healthcheckAnswersAndListenerPutTheCrawlServices() throws Exception {
        assertEquals(204, send("GET", "/er-crawler/healthcheck", null).statusCode());
        assertEquals(204, send("HEAD", "/er-crawler/healthcheck", null).statusCode());
        assertNotNull(crawlServices());
    }
}
