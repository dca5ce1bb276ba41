// Stand-in for the OAuth2 module's event that runs before a REST call.
package io.jmix.securityoauth2.event;

import io.jmix.core.security.BaseBeforeInvocationEvent;
import jakarta.servlet.ServletRequest;
import org.springframework.security.core.Authentication;

public class BeforeInvocationEvent extends BaseBeforeInvocationEvent {

    public BeforeInvocationEvent(ServletRequest request, Authentication authentication) {
        super(request, authentication);
    }
}
