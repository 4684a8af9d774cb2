/*
 * Reads pod messaging settings from environment variables of a global tenant database context and
 * keeps them in an immutable holder. load fails with IllegalStateException when the messaging URL
 * or service variable is unset, while the pod id is optional and falls back to the pod definition
 * name. Values are trimmed and blank ones count as unset; the passport URL is only logged.
 */
package com.ds.apollo.er.crawler.service.impl;

import com.ds.apollo.er.crawler.db.tenant.TenantDatabaseContext;

import java.net.URL;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import matrix.util.MatrixException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pod messaging infos (pod id, messaging URL and messaging service name), read from the global context's variables.
 */
public class PodMessagingInfo {

    private static final Logger LOGGER = LoggerFactory.getLogger(PodMessagingInfo.class);

    /** Pod id variable (optional, defaults to the pod definition name). */
    private static final String VAR_POD_ID = "POD_ID";

    /** Pod messaging URL variable (required), e.g. {@code tcp://host:61616}. */
    private static final String VAR_POD_MESSAGING_URL = "POD_MESSAGING_URL";

    /** Pod messaging service name variable (required): the topic the service sec. key is published on. */
    private static final String VAR_POD_MESSAGING_SERVICE = "POD_MESSAGING_SERVICE";

    // --- BEGIN Static factory -----------------------------------------------------------------
    static PodMessagingInfo load(final TenantDatabaseContext globalContext,
                                 final URL passportUrl,
                                 final String podDefinitionName) throws MatrixException {
        // Only the context is checked; passportUrl and podDefinitionName may be null.
        Objects.requireNonNull(globalContext, "globalContext");
        LOGGER.debug("Loading pod messaging infos [tenant='{}', passportUrl='{}', podDefinitionName='{}']",
                globalContext.getTenant(), passportUrl, podDefinitionName);

        final String messagingUrl = loadRequiredVariable(globalContext, VAR_POD_MESSAGING_URL);
        final String messagingService = loadRequiredVariable(globalContext, VAR_POD_MESSAGING_SERVICE);
        final String podId = loadVariable(globalContext, VAR_POD_ID);
        // If POD_ID is unset or blank, the pod definition name is used, which may itself be null,
        // hence the nullable podId.
        return new PodMessagingInfo(podId != null ? podId : podDefinitionName, messagingUrl, messagingService);
    }

    @Nonnull
    private static String loadRequiredVariable(final TenantDatabaseContext context, final String name) throws MatrixException {
        final String value = loadVariable(context, name);
        if (value == null) {
            throw new IllegalStateException("Pod messaging infos are not available, '" + name
                    + "' variable is not set [tenant='" + context.getTenant() + "']");
        }
        return value;
    }

    @Nullable
    private static String loadVariable(final TenantDatabaseContext context, final String name) throws MatrixException {
        final String value = context.getStringEnvironmentVariable(name);
        return (value == null || value.isBlank()) ? null : value.trim();
    }
    // --- END Static factory -------------------------------------------------------------------

    @Nullable
    private final String podId;

    @Nonnull
    private final String messagingUrl;

    @Nonnull
    private final String messagingService;

    /**
     * Private, so instances come only from load, which has already checked the required values.
     */
    private PodMessagingInfo(final String podId, final String messagingUrl, final String messagingService) {
        this.podId = podId;
        this.messagingUrl = messagingUrl;
        this.messagingService = messagingService;
    }

    /**
     * May be null when neither POD_ID nor a pod definition name was available.
     */
    public String getPodId() {
        return this.podId;
    }

    public String getMessagingUrl() {
        return this.messagingUrl;
    }

    public String getMessagingService() {
        return this.messagingService;
    }
}
