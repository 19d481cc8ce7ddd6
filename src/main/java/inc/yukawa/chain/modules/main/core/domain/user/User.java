/*
 * Pairs a username with that user's email address.
 */
package inc.yukawa.chain.modules.main.core.domain.user;

public record User(String username, String email) {
}
