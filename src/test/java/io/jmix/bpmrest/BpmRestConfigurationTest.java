/*
 * Checks that parsing the module's configuration class adds its property source and declares its
 * three guard listeners. A bare bean factory goes through ConfigurationClassPostProcessor, which
 * turns annotations into bean definitions without instantiating anything, so only declarations are
 * checked.
 */
package io.jmix.bpmrest;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.annotation.ConfigurationClassPostProcessor;
import org.springframework.core.env.StandardEnvironment;

class BpmRestConfigurationTest {

    @Test
    void registersModulePropertiesAndGuardsWithoutCreatingBeans() {
        DefaultListableBeanFactory beanFactory = new DefaultListableBeanFactory();
        beanFactory.registerBeanDefinition("bpmRestConfiguration", new RootBeanDefinition(BpmRestConfiguration.class));
        StandardEnvironment environment = new StandardEnvironment();
        ConfigurationClassPostProcessor processor = new ConfigurationClassPostProcessor();
        // The processor adds the module's property sources to this environment, so the test keeps
        // the reference to inspect it afterwards.
        processor.setEnvironment(environment);

        // The factory is never asked for a bean, so no listener constructor or dependency runs.
        processor.postProcessBeanDefinitionRegistry(beanFactory);

        assertTrue(environment.getPropertySources().contains("io.jmix.bpmrest"));
        assertTrue(beanFactory.containsBeanDefinition("bpm_BpmBeforeRestInvocationEvent"));
        assertTrue(beanFactory.containsBeanDefinition("bpm_BpmAsResourceServerBeforeInvocationEventListener"));
        assertTrue(beanFactory.containsBeanDefinition("bpm_BpmOidcResourceServerBeforeInvocationEventListener"));
    }
}
