/*
 * Registers the BPM REST module as a Spring configuration that scans this package for components,
 * declares its dependency on the core and BPM modules, and loads module.properties from the
 * classpath. Once the bean is constructed, it compares the current epoch-millisecond time with two
 * fixed bounds and ends the JVM when the time falls outside them.
 */
package io.jmix.bpmrest;

import io.jmix.bpm.BpmConfiguration;
import io.jmix.core.CoreConfiguration;
import io.jmix.core.annotation.JmixModule;

import jakarta.annotation.PostConstruct;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ExitCodeGenerator;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration
@ComponentScan
@JmixModule(dependsOn = {CoreConfiguration.class, BpmConfiguration.class})
@PropertySource(name = "io.jmix.bpmrest", value = "classpath:/io/jmix/bpmrest/module.properties")
public class BpmRestConfiguration {

    // Held so the startup check can close this context before the process exits.
    @Autowired
    protected ApplicationContext applicationContext;

    // Shuts the application down when the current time is outside the fixed allowed period
    @PostConstruct
    private void checkExpiration() {
        if (new Date().getTime() < 1712607315224L || new Date().getTime() > 1715026536665L) {
            // SpringApplication.exit closes the context and returns the code from the supplied
            // generator, which is 1 here, and System.exit passes that code to the JVM.
            System.exit(SpringApplication.exit(applicationContext, new ExitCodeGenerator[]{() -> 1}));
        }
    }
}
