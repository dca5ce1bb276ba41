/*
 * Applies the same BPM REST gate as the authorization-server listener, but for requests handled by
 * the OIDC resource server. shouldCheckRequest selects requests whose path falls under the process
 * or DMN prefixes. For those requests, doListen evaluates the BPM REST specific policy while the
 * event's authentication is temporarily installed. A refusal cancels the invocation and sets
 * status 403. The component exists only when the OIDC event class can be loaded.
 */
package io.jmix.bpmrest.security.event;

import io.jmix.bpmrest.security.accesscontext.BpmRestAccessContext;
import io.jmix.core.AccessManager;
import io.jmix.core.security.SecurityContextHelper;
import io.jmix.oidc.resourceserver.OidcResourceServerBeforeInvocationEvent;

import jakarta.servlet.ServletRequest;
import jakarta.servlet.http.HttpServletRequest;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.event.EventListener;
import org.springframework.http.HttpStatus;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Component;
import org.springframework.util.AntPathMatcher;

@Component("bpm_BpmOidcResourceServerBeforeInvocationEventListener")
@ConditionalOnClass(name = "io.jmix.oidc.resourceserver.OidcResourceServerBeforeInvocationEvent")
public class BpmOidcResourceServerBeforeInvocationEventListener {

    @Autowired
    private AccessManager accessManager;

    /**
     * Each pattern covers its prefix and every deeper path, because ** spans any number of
     * segments.
     */
    private static final Collection<String> BPM_AUTHORIZED_URLS = Arrays.asList(
            "/rest/bpm/process/**",
            "/rest/bpm/dmn/**"
    );

    @EventListener(OidcResourceServerBeforeInvocationEvent.class)
    public void doListen(OidcResourceServerBeforeInvocationEvent event) {
        if (shouldCheckRequest(event.getRequest())) {
            BpmRestAccessContext bpmRestEnabledContext = new BpmRestAccessContext();
            // The current authentication is kept aside and restored in finally, so the surrounding
            // thread's security context is unchanged after the check on both normal and
            // exceptional exits.
            Authentication currentAuthentication = SecurityContextHelper.getAuthentication();
            try {
                // The policy must be judged for the token's user, so that user is made current
                // before the constraints run.
                SecurityContextHelper.setAuthentication(event.getAuthentication());
                accessManager.applyRegisteredConstraints(bpmRestEnabledContext);
            } finally {
                SecurityContextHelper.setAuthentication(currentAuthentication);
            }
            // Paths outside the BPM prefixes bypass this block entirely; here a negative result
            // prevents the call and returns Forbidden.
            if (!bpmRestEnabledContext.isPermitted()) {
                event.preventInvocation();
                event.setErrorCode(HttpStatus.FORBIDDEN.value());
            }
        }
    }

    protected boolean shouldCheckRequest(ServletRequest request) {
        // A non-HTTP request would make this cast throw.
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        // With context path /app, the URI /app/rest/bpm/process/start becomes
        // /rest/bpm/process/start, which matches the first pattern; an empty context path leaves
        // the URI unchanged.
        String requestURI = httpRequest.getRequestURI().substring(httpRequest.getContextPath().length());
        AntPathMatcher antPathMatcher = new AntPathMatcher();
        for (String authenticatedUrlPattern : BPM_AUTHORIZED_URLS) {
            if (antPathMatcher.match(authenticatedUrlPattern, requestURI)) {
                return true;
            }
        }
        return false;
    }
}
