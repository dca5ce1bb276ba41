// Stand-in for the OAuth2 module's configuration, whose presence marks that module on the classpath.
package io.jmix.securityoauth2;

public class SecurityOAuth2Configuration {
}
