/*
 * Holds a subject and message addressed to the user named by username.
 */
package inc.yukawa.chain.base.core.domain.notification;

public record Notification(String username, String subject, String message) {
}
