/*
 * Access context for the single specific policy that turns the BPM REST endpoints on or off.
 */
package io.jmix.bpmrest.security.accesscontext;

import io.jmix.core.accesscontext.SpecificOperationAccessContext;

public class BpmRestAccessContext extends SpecificOperationAccessContext {

    public static final String POLICY_NAME = "bpm.rest.enabled";

    public BpmRestAccessContext() {
        super(POLICY_NAME);
    }
}
