/*
 * Pairs a user's current username with the username to switch to.
 */
package inc.yukawa.chain.modules.main.core.domain.user;

public record UsernameChange(String username, String newUsername) {
}
