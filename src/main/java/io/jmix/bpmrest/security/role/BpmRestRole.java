/*
 * Declares an API-scoped resource role that grants both the general REST-enabled specific policy
 * and the BPM REST policy, so a user holding it passes the check made by the before-invocation
 * listeners.
 */
package io.jmix.bpmrest.security.role;

import io.jmix.bpmrest.security.accesscontext.BpmRestAccessContext;
import io.jmix.security.role.annotation.ResourceRole;
import io.jmix.security.role.annotation.SpecificPolicy;
import io.jmix.security.role.annotation.SpecificPolicyContainer;

@ResourceRole(name = "BPM: REST API", code = BpmRestRole.CODE, scope = "API")
public interface BpmRestRole {
    String CODE = "bpm-rest-api";

    @SpecificPolicyContainer({
            @SpecificPolicy(resources = "rest.enabled"),
            @SpecificPolicy(resources = BpmRestAccessContext.POLICY_NAME)
    })
    void bpmRestApiSpecificPolicy();
}
