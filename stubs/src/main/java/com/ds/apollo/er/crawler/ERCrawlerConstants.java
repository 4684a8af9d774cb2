// Stand-in for the ER crawler library: shared constants (global tenant, data dir components, log appenders).
package com.ds.apollo.er.crawler;

public final class ERCrawlerConstants {

    public static final String GLOBAL_TENANT = "GLOBAL";

    public static final class Crawler {

        public static final class DataDir {

            public enum Component {
                CONFIG("config"), DATASETS("datasets"), LOG("log");

                private final String dirName;

                Component(final String dirName) {
                    this.dirName = dirName;
                }

                public String getDirName() {
                    return this.dirName;
                }
            }

            private DataDir() {
            }
        }

        private Crawler() {
        }
    }

    public static final class Logging {

        public enum Appender {
            ROLLING_FILE
        }

        private Logging() {
        }
    }

    private ERCrawlerConstants() {
    }
}
