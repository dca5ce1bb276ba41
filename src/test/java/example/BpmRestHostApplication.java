/*
 * Starts a non-web Spring application from the core, BPM and BPM REST configurations, so the
 * module's beans load in a host the way a framework application would load them.
 */
package example;

import io.jmix.bpm.BpmConfiguration;
import io.jmix.bpmrest.BpmRestConfiguration;
import io.jmix.core.CoreConfiguration;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.WebApplicationType;
import org.springframework.context.annotation.Import;

/**
 * Example host application that loads the module, as a host built on the framework does.
 */
@SpringBootConfiguration
@Import({CoreConfiguration.class, BpmConfiguration.class, BpmRestConfiguration.class})
public class BpmRestHostApplication {

    public static void main(String[] args) {
        SpringApplication application = new SpringApplication(BpmRestHostApplication.class);
        // This must be set before run, because run creates the context from it; NONE means no
        // servlet container is started.
        application.setWebApplicationType(WebApplicationType.NONE);
        application.run(args);
    }
}
