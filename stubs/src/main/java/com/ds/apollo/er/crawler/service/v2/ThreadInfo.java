// Stand-in for the ER maintenance API v2 model: a thread of the crawler and its stack.
package com.ds.apollo.er.crawler.service.v2;

import java.util.List;

public class ThreadInfo {

    private Long id;
    private String name;
    private String classLoader;
    private String group;
    private Boolean daemon;
    private Boolean alive;
    private Boolean interrupted;
    private List<Trace> stack;

    public void setId(final Long id) {
        this.id = id;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setClassLoader(final String classLoader) {
        this.classLoader = classLoader;
    }

    public void setGroup(final String group) {
        this.group = group;
    }

    public void setDaemon(final Boolean daemon) {
        this.daemon = daemon;
    }

    public void setAlive(final Boolean alive) {
        this.alive = alive;
    }

    public void setInterrupted(final Boolean interrupted) {
        this.interrupted = interrupted;
    }

    public void setStack(final List<Trace> stack) {
        this.stack = stack;
    }
}
