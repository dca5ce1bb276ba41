// Stand-in for the framework's BPM module configuration.
package io.jmix.bpm;

import org.springframework.context.annotation.Configuration;

@Configuration
public class BpmConfiguration {
}
