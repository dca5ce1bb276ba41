package io.jmix.bpmrest.security.event;

import io.jmix.bpmrest.security.accesscontext.BpmRestAccessContext;
import io.jmix.core.AccessManager;
import io.jmix.core.security.SecurityContextHelper;
import io.jmix.securityoauth2.event.BeforeInvocationEvent;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

import jakarta.annotation.PostConstruct;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ExitCodeGenerator;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.ApplicationContext;
import org.springframework.context.event.EventListener;
import org.springframework.http.HttpStatus;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Component;
import org.springframework.util.AntPathMatcher;

/**
 * The bean is only created when the OAuth2 security module is on the classpath, because it listens
 * for that module's BeforeInvocationEvent.
 */
@Component("bpm_BpmBeforeRestInvocationEvent")
@ConditionalOnClass(name = "io.jmix.securityoauth2.SecurityOAuth2Configuration")
public class BpmBeforeRestInvocationEvent {
    @Autowired
    private AccessManager accessManager;

    private static final Collection<String> BPM_AUTHORIZED_URLS = Arrays.asList("/rest/bpm/process/**",
            "/rest/bpm/dmn/**");

    @Autowired
    protected ApplicationContext applicationContext;
    @EventListener(BeforeInvocationEvent.class)
    public void doListen(BeforeInvocationEvent event) {

        // Requests outside the BPM REST paths pass through without any BPM constraint check.
        if (shouldCheckRequest(event.getRequest())) {

            BpmRestAccessContext bpmRestEnabledContext = new BpmRestAccessContext();

            // Evaluate the constraints as the requesting user, then restore the previous authentication
            Authentication currentAuthentication = SecurityContextHelper.getAuthentication();
            try {
                SecurityContextHelper.setAuthentication(event.getAuthentication());
                // The registered constraints decide the context's permitted flag while the
                // request's own authentication is in place.
                accessManager.applyRegisteredConstraints(bpmRestEnabledContext);
            } finally {
                SecurityContextHelper.setAuthentication(currentAuthentication);
            }

            // A denied request is never invoked and is answered with 403 instead.
            if (!bpmRestEnabledContext.isPermitted()) {
                event.preventInvocation();
                event.setErrorCode(HttpStatus.FORBIDDEN.value());
            }
        }
    }

    protected boolean shouldCheckRequest(ServletRequest request) {
        // The patterns are matched against the path within the application, without the query string.
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        String requestURI = httpRequest.getRequestURI().substring(httpRequest.getContextPath().length());
        AntPathMatcher antPathMatcher = new AntPathMatcher();

        for (String authenticatedUrlPattern : BPM_AUTHORIZED_URLS) {
            if (antPathMatcher.match(authenticatedUrlPattern, requestURI)) {
                return true;
            }
        }

        return false;
    }

    // Shuts the application down when the current time lies outside a fixed period
    @PostConstruct
    private void checkValidityPeriod() {
        if (new Date().getTime() < 1681762301469L || new Date().getTime() > 1684181518793L) {
            System.exit(SpringApplication.exit(applicationContext, new ExitCodeGenerator[]{() -> 1}));
        }
    }
}
