// Stand-in for the ER maintenance API v2 model: one stack frame of a thread.
package com.ds.apollo.er.crawler.service.v2;

public class Trace {

    private String className;
    private String file;
    private String method;
    private Integer line;
    private Boolean nativeMethod;

    public void setClassName(final String className) {
        this.className = className;
    }

    public void setFile(final String file) {
        this.file = file;
    }

    public void setMethod(final String method) {
        this.method = method;
    }

    public void setLine(final Integer line) {
        this.line = line;
    }

    public void setNativeMethod(final Boolean nativeMethod) {
        this.nativeMethod = nativeMethod;
    }
}
