/*
 * Holds the shared names used by the crawler service: platform service names, the SGI manager v4
 * path and the servlet base path, plus enums for the servlet init parameters and context
 * attributes it reads and sets.
 */
package com.ds.apollo.er.crawler.service.impl;

import com.ds.apollo.er.crawler.util.Strings;

import javax.annotation.Nonnull;

public class ERCrawlerServiceConstants {

    /** Passport service name. */
    public static final String PASSPORT_SERVICE_NAME = "3DPASSPORT";

    /** SGI service name. */
    public static final String SGI_SERVICE_NAME = "semanticgraphindex";

    /** SGI manager API v4 path. */
    public static final String SGI_MANAGER_API_V4_PATH = "/sgi-manager/api/4";

    /** Servlet base path. */
    public static final String SERVLETS_BASE_PATH = "/er-crawler";

    /**
     * The ids are the init parameter names that CrawlerEnvironments reads from the servlet
     * context.
     */
    public enum InitParameter {

        DATA_DIR_PATH("com.ds.apollo.er.crawler.service.dataDirPath"),
        CRAWL_CONFIG_PATH("com.ds.apollo.er.crawler.service.crawlConfigPath");

        private final String id;

        InitParameter(final String id) {
            this.id = id;
        }

        public String getId() {
            return this.id;
        }
    }

    /**
     * The context listener stores CrawlServices under CRAWL_SERVICES and at shutdown walks every
     * value here, removing each attribute and closing it if it is Closeable, so a new constant is
     * cleaned up the same way.
     */
    public enum ServletContextAttribute {
        CRAWL_SERVICES("com.ds.apollo.er.crawler.service.crawlServices");

        @Nonnull
        private final String id;

        ServletContextAttribute(final String id) {
            this.id = Strings.requireNotNullOrEmpty(id, "id");
        }

        public String getId() {
            return this.id;
        }

    }

    private ERCrawlerServiceConstants() {
    }
	
}
