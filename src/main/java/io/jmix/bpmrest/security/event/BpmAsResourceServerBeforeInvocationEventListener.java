/*
 * Guards the BPM process and DMN REST endpoints for requests arriving through the authorization
 * server's resource server. For each before-invocation event, shouldCheckRequest decides by path
 * whether the request targets those endpoints. If it does, doListen evaluates the BPM REST
 * specific policy under the request's authentication and, when the policy is not permitted, stops
 * the invocation with HTTP 403. The bean is registered only when the event class is on the
 * classpath.
 */
package io.jmix.bpmrest.security.event;

import io.jmix.authserver.event.AsResourceServerBeforeInvocationEvent;
import io.jmix.bpmrest.security.accesscontext.BpmRestAccessContext;
import io.jmix.core.AccessManager;
import io.jmix.core.security.SecurityContextHelper;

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

@Component("bpm_BpmAsResourceServerBeforeInvocationEventListener")
@ConditionalOnClass(name = "io.jmix.authserver.event.AsResourceServerBeforeInvocationEvent")
public class BpmAsResourceServerBeforeInvocationEventListener {

    @Autowired
    private AccessManager accessManager;

    /**
     * Ant-style patterns in which ** matches any number of trailing path segments, so every path
     * below these two prefixes is checked.
     */
    private static final Collection<String> BPM_AUTHORIZED_URLS = Arrays.asList(
            "/rest/bpm/process/**",
            "/rest/bpm/dmn/**"
    );

    @EventListener(AsResourceServerBeforeInvocationEvent.class)
    public void doListen(AsResourceServerBeforeInvocationEvent event) {
        if (shouldCheckRequest(event.getRequest())) {
            BpmRestAccessContext bpmRestEnabledContext = new BpmRestAccessContext();
            // The caller's authentication is saved so the finally block restores it, leaving the
            // security context as it was even if the constraint evaluation throws.
            Authentication currentAuthentication = SecurityContextHelper.getAuthentication();
            try {
                // Swapping in the event's authentication applies the registered constraints to the
                // user of this request rather than to whoever is currently in the context.
                SecurityContextHelper.setAuthentication(event.getAuthentication());
                accessManager.applyRegisteredConstraints(bpmRestEnabledContext);
            } finally {
                SecurityContextHelper.setAuthentication(currentAuthentication);
            }
            // Requests on other paths never reach this point and proceed untouched; only a denied
            // policy blocks the call.
            if (!bpmRestEnabledContext.isPermitted()) {
                event.preventInvocation();
                event.setErrorCode(HttpStatus.FORBIDDEN.value());
            }
        }
    }

    protected boolean shouldCheckRequest(ServletRequest request) {
        // The cast assumes an HTTP request and fails with ClassCastException otherwise.
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        // The context path is removed so the patterns match app-relative paths: the URI
        // /app/rest/bpm/dmn/eval with context path /app becomes /rest/bpm/dmn/eval, which matches
        // the second pattern.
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
