/*
 * Checks through the access manager that BpmRestRole grants both the generic REST policy and the
 * BPM REST policy, and that a token holding only rest-minimal gets neither. Each check puts a
 * one-authority token on the thread and lets the manager deny a fresh context, which starts out
 * permitted.
 */
package io.jmix.bpmrest.security.role;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.jmix.bpmrest.security.accesscontext.BpmRestAccessContext;
import io.jmix.core.AccessManager;
import io.jmix.core.accesscontext.SpecificOperationAccessContext;
import io.jmix.core.security.SecurityContextHelper;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

class BpmRestRoleTest {

    /**
     * One manager serves both loop rounds, so its role scan runs once and its result is reused.
     */
    private final AccessManager accessManager = new AccessManager();

    @AfterEach
    void clearAuthentication() {
        SecurityContextHolder.clearContext();
    }

    @Test
    void grantsRestAndBpmRestPoliciesToItsHoldersOnly() {
        for (String policy : List.of("rest.enabled", BpmRestAccessContext.POLICY_NAME)) {
            assertTrue(permitted(policy, BpmRestRole.CODE));
            // With only rest-minimal the token lacks BpmRestRole's code, so each policy must come
            // back denied.
            assertFalse(permitted(policy, "rest-minimal"));
        }
    }

    private boolean permitted(String policy, String roleCode) {
        SecurityContextHelper.setAuthentication(new TestingAuthenticationToken("user", null, roleCode));
        SpecificOperationAccessContext context = new SpecificOperationAccessContext(policy);
        accessManager.applyRegisteredConstraints(context);
        // Still true here means some role whose code the token holds granted the policy by name.
        return context.isPermitted();
    }
}
