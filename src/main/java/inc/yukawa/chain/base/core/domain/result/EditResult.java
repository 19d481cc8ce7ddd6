/*
 * Pairs an edited key with a count the service reports for it.
 */
package inc.yukawa.chain.base.core.domain.result;

public record EditResult(String key, int count) {
}
