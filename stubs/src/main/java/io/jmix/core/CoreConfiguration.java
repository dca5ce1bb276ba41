// Stand-in for the framework's core module configuration.
package io.jmix.core;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan
public class CoreConfiguration {
}
