// Stand-in for the framework's access manager: a specific policy stays permitted only when the current
// authentication holds the code of a resource role, found on the classpath under io.jmix, that grants it.
package io.jmix.core;

import io.jmix.core.accesscontext.SpecificOperationAccessContext;
import io.jmix.core.security.SecurityContextHelper;
import io.jmix.security.role.annotation.ResourceRole;
import io.jmix.security.role.annotation.SpecificPolicy;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;

@Component
public class AccessManager {

    private Map<String, Set<String>> policiesByRoleCode;

    /**
     * Unlike the framework's access manager, which applies the constraints registered with it,
     * this stub decides only by matching the authentication's authority strings against resource
     * role codes from its own classpath scan of io.jmix.
     */
    public void applyRegisteredConstraints(SpecificOperationAccessContext context) {
        Authentication authentication = SecurityContextHelper.getAuthentication();
        Map<String, Set<String>> policiesByRoleCode = policiesByRoleCode();
        if (authentication == null || authentication.getAuthorities().stream()
                .map(GrantedAuthority::getAuthority)
                .noneMatch(code -> policiesByRoleCode.getOrDefault(code, Set.of()).contains(context.getName()))) {
            context.setDenied();
        }
    }

    private synchronized Map<String, Set<String>> policiesByRoleCode() {
        if (policiesByRoleCode == null) {
            ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false) {
                @Override
                protected boolean isCandidateComponent(AnnotatedBeanDefinition definition) {
                    return definition.getMetadata().isInterface();
                }
            };
            scanner.addIncludeFilter(new AnnotationTypeFilter(ResourceRole.class));
            policiesByRoleCode = new HashMap<>();
            for (BeanDefinition definition : scanner.findCandidateComponents("io.jmix")) {
                Class<?> role = ClassUtils.resolveClassName(definition.getBeanClassName(), null);
                Set<String> policies = policiesByRoleCode.computeIfAbsent(
                        role.getAnnotation(ResourceRole.class).code(), code -> new HashSet<>());
                for (Method method : role.getMethods()) {
                    for (SpecificPolicy policy : method.getAnnotationsByType(SpecificPolicy.class)) {
                        policies.addAll(Arrays.asList(policy.resources()));
                    }
                }
            }
        }
        return policiesByRoleCode;
    }
}
