// Stand-in for the OIDC resource-server event that runs before a REST call.
package io.jmix.oidc.resourceserver;

import io.jmix.core.security.BaseBeforeInvocationEvent;
import jakarta.servlet.ServletRequest;
import org.springframework.security.core.Authentication;

public class OidcResourceServerBeforeInvocationEvent extends BaseBeforeInvocationEvent {

    public OidcResourceServerBeforeInvocationEvent(ServletRequest request, Authentication authentication) {
        super(request, authentication);
    }
}
