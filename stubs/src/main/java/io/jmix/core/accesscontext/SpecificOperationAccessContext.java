// Stand-in for the framework's access context of a specific policy.
package io.jmix.core.accesscontext;

public class SpecificOperationAccessContext {

    private final String name;
    private boolean permitted = true;

    public SpecificOperationAccessContext(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isPermitted() {
        return permitted;
    }

    public void setDenied() {
        permitted = false;
    }
}
