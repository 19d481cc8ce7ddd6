/*
 * Pairs a username with a list of group names for membership changes.
 */
package inc.yukawa.chain.modules.main.core.domain.group;

import java.util.List;

public record UserGroups(String username, List<String> groups) {
}
