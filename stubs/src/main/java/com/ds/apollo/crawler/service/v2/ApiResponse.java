// Stand-in for the generic crawl API v2 library: the value an operation answers (written as JSON, 204 when null).
package com.ds.apollo.crawler.service.v2;

public final class ApiResponse<T> {

    private final T entity;

    private ApiResponse(final T entity) {
        this.entity = entity;
    }

    public static <T> ApiResponse<T> ok(final T entity) {
        return new ApiResponse<>(entity);
    }

    public T getEntity() {
        return entity;
    }
}
