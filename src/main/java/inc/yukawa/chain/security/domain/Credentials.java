/*
 * Pairs a username with a password.
 */
package inc.yukawa.chain.security.domain;

public record Credentials(String username, String password) {
}
