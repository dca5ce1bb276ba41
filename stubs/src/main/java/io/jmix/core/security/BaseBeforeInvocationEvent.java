// Stand-in: the state shared by the three stand-in events that run before a REST call.
package io.jmix.core.security;

import jakarta.servlet.ServletRequest;
import org.springframework.security.core.Authentication;

public abstract class BaseBeforeInvocationEvent {

    private final ServletRequest request;
    private final Authentication authentication;
    private boolean invocationPrevented;
    private int errorCode;

    protected BaseBeforeInvocationEvent(ServletRequest request, Authentication authentication) {
        this.request = request;
        this.authentication = authentication;
    }

    public ServletRequest getRequest() {
        return request;
    }

    public Authentication getAuthentication() {
        return authentication;
    }

    public void preventInvocation() {
        invocationPrevented = true;
    }

    public boolean isInvocationPrevented() {
        return invocationPrevented;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
