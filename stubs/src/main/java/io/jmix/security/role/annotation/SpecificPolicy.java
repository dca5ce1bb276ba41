// Stand-in for the framework's specific policy annotation.
package io.jmix.security.role.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Repeatable(SpecificPolicyContainer.class)
public @interface SpecificPolicy {

    String[] resources();
}
