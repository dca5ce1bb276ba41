// Stand-in for the authorization server's resource-server event that runs before a REST call.
package io.jmix.authserver.event;

import io.jmix.core.security.BaseBeforeInvocationEvent;
import jakarta.servlet.ServletRequest;
import org.springframework.security.core.Authentication;

public class AsResourceServerBeforeInvocationEvent extends BaseBeforeInvocationEvent {

    public AsResourceServerBeforeInvocationEvent(ServletRequest request, Authentication authentication) {
        super(request, authentication);
    }
}
