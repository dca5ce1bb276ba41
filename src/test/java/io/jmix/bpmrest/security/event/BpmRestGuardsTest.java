/*
 * Checks the three guards that run before a REST call. For a BPM path, each must let the call
 * through for a token holding BpmRestRole's code and stop it with 403 for a token without it. Each
 * must leave other paths alone. The OAuth2 guard is built by hand and called directly, while the
 * other two are created in a small application context and reached by publishing the event there.
 */
package io.jmix.bpmrest.security.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.jmix.authserver.event.AsResourceServerBeforeInvocationEvent;
import io.jmix.bpmrest.security.role.BpmRestRole;
import io.jmix.core.AccessManager;
import io.jmix.core.CoreConfiguration;
import io.jmix.core.security.BaseBeforeInvocationEvent;
import io.jmix.core.security.SecurityContextHelper;
import io.jmix.oidc.resourceserver.OidcResourceServerBeforeInvocationEvent;
import io.jmix.securityoauth2.event.BeforeInvocationEvent;

import jakarta.servlet.ServletRequest;

import java.util.function.BiFunction;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.util.ReflectionTestUtils;

class BpmRestGuardsTest {

    @AfterEach
    void clearAuthentication() {
        // Every test sets a thread-bound authentication, which would otherwise leak into the next
        // test run on the same thread.
        SecurityContextHolder.clearContext();
    }

    @Test
    void oauth2GuardChecksProcessCalls() {
        // Made directly: a bean of this class would run its validity-period check
        BpmBeforeRestInvocationEvent guard = new BpmBeforeRestInvocationEvent();
        // No container wires this instance, so its accessManager field is set by reflection; the
        // guard's role check goes through this manager's classpath scan of resource roles.
        ReflectionTestUtils.setField(guard, "accessManager", new AccessManager());
        // The OAuth2 guard is checked on a process path, and the lambda casts because assertGuards
        // hands over the base event type.
        assertGuards("/rest/bpm/process/definitions", BeforeInvocationEvent::new,
                event -> guard.doListen((BeforeInvocationEvent) event));
    }

    @Test
    void authorizationServerGuardChecksDmnCalls() {
        assertGuardsInContext(BpmAsResourceServerBeforeInvocationEventListener.class,
                AsResourceServerBeforeInvocationEvent::new);
    }

    @Test
    void oidcGuardChecksDmnCalls() {
        assertGuardsInContext(BpmOidcResourceServerBeforeInvocationEventListener.class,
                OidcResourceServerBeforeInvocationEvent::new);
    }

    /**
     * CoreConfiguration component-scans io.jmix.core, which supplies the AccessManager bean the
     * listener needs; the listener class itself is registered directly.
     */
    private void assertGuardsInContext(Class<?> listenerClass,
                                       BiFunction<ServletRequest, Authentication, BaseBeforeInvocationEvent> newEvent) {
        try (AnnotationConfigApplicationContext context =
                     new AnnotationConfigApplicationContext(CoreConfiguration.class, listenerClass)) {
            // publishEvent delivers each event to the listener bean, and the try block closes the
            // context after the three cases.
            assertGuards("/rest/bpm/dmn/decisions", newEvent, context::publishEvent);
        }
    }

    private void assertGuards(String bpmUri,
                              BiFunction<ServletRequest, Authentication, BaseBeforeInvocationEvent> newEvent,
                              Consumer<Object> publish) {
        // The thread's own user lacks the role, so only the token's roles can let a call pass
        Authentication previous = new TestingAuthenticationToken("admin", null, "system-full-access");
        SecurityContextHelper.setAuthentication(previous);

        // The token carries BpmRestRole's code, whose role grants the BPM REST policy, so the call
        // must pass.
        BaseBeforeInvocationEvent holder = newEvent.apply(request(bpmUri), token(BpmRestRole.CODE));
        publish.accept(holder);
        assertFalse(holder.isInvocationPrevented());

        // Only rest-minimal is held, so the BPM policy check fails and the guard must both prevent
        // the call and set 403.
        BaseBeforeInvocationEvent withoutRole = newEvent.apply(request(bpmUri), token("rest-minimal"));
        publish.accept(withoutRole);
        assertTrue(withoutRole.isInvocationPrevented());
        assertEquals(403, withoutRole.getErrorCode());

        // A non-BPM path must be ignored whatever the roles, so nothing is prevented and the error
        // code keeps its default 0.
        BaseBeforeInvocationEvent elsewhere = newEvent.apply(request("/rest/entities/Order"), token("rest-minimal"));
        publish.accept(elsewhere);
        assertFalse(elsewhere.isInvocationPrevented());
        assertEquals(0, elsewhere.getErrorCode());

        // The guards check the token's roles, yet the thread must end with the very same
        // authentication instance it had before, not just an equal one.
        assertSame(previous, SecurityContextHelper.getAuthentication());
    }

    private static ServletRequest request(String uri) {
        // Deployed under a context path, which the request URI includes
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app" + uri);
        // With this context path the URI reads e.g. /app/rest/bpm/dmn/decisions, so a guard must
        // look past /app to recognise a BPM call.
        request.setContextPath("/app");
        return request;
    }

    /**
     * The single authority is the role code itself, which is the string the access manager
     * compares with resource role codes.
     */
    private static Authentication token(String roleCode) {
        return new TestingAuthenticationToken("user", null, roleCode);
    }
}
