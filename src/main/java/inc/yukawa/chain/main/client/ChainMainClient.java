/*
 * Calls a remote service's notification, user and group-membership HTTP endpoints through one
 * shared WebClient, decoding each reply into an EditResult or a User. Each method builds a single
 * request relative to the client's base URL and sends its argument as the request body where it
 * takes an entity. Nothing is sent until the returned Mono is subscribed, and each subscription
 * sends a new request. Some calls add their own timeout and the rest rely only on the WebClient's
 * settings; error statuses surface as errors from retrieve().
 */
package inc.yukawa.chain.main.client;

import inc.yukawa.chain.base.core.domain.notification.Notification;
import inc.yukawa.chain.base.core.domain.result.EditResult;
import inc.yukawa.chain.modules.main.core.domain.group.UserGroups;
import inc.yukawa.chain.modules.main.core.domain.user.User;
import inc.yukawa.chain.modules.main.core.domain.user.UsernameChange;
import inc.yukawa.chain.security.domain.Credentials;

import java.time.Duration;

import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Mono;

public class ChainMainClient {

    /**
     * Protected so subclasses can add calls with the same configured client; base URL and default
     * headers come from whoever built it.
     */
    protected final WebClient delegator;

    public ChainMainClient(WebClient delegator) {
        this.delegator = delegator;
    }


    public Mono<EditResult> notificationSend(Notification notification) {
        return delegator.post()
                .uri("/notification/send")
                .body(Mono.just(notification), Notification.class)
                .retrieve()
                .bodyToMono(EditResult.class)
                ;
    }

    /**
     * The 60-second timeout fails the Mono with a TimeoutException if no reply arrives in time.
     */
    public Mono<EditResult> createUser(User entity) {
        return delegator
                .post()
                .uri("/users")
                .body(Mono.just(entity), User.class)
                .retrieve().bodyToMono(EditResult.class)
                .timeout(Duration.ofSeconds(60))
                ;
    }

    /**
     * Unlike createUser, this call has no timeout of its own.
     */
    public Mono<EditResult> mergeUser(User entity) {
        return delegator
                .post()
                .uri("/users/merge")
                .body(Mono.just(entity), User.class)
                .retrieve().bodyToMono(EditResult.class);
    }

    /**
     * An empty response body completes the Mono empty rather than with an error; no reply within
     * 20 seconds fails it with a TimeoutException.
     */
    public Mono<User> loadUser(String username) {
        return delegator
                .get()
                .uri("/users/{username}", username)
                .retrieve().bodyToMono(User.class)
                .timeout(Duration.ofSeconds(20));
    }

    /**
     * Waits up to 60 seconds, like createUser.
     */
    public Mono<EditResult> deleteUser(String username) {
        return delegator
                .delete()
                .uri("/users/{username}", username)
                .retrieve().bodyToMono(EditResult.class)
                .timeout(Duration.ofSeconds(60));
    }

    public Mono<EditResult> changePassword(Credentials entity) {
        return delegator
                .post()
                .uri("/users/password/change")
                .body(Mono.just(entity), Credentials.class)
                .retrieve().bodyToMono(EditResult.class)
                .timeout(Duration.ofSeconds(20))
                ;
    }

    public Mono<EditResult> changeUsername(UsernameChange entity) {
        return delegator
                .post()
                .uri("/users/username/change")
                .body(Mono.just(entity), UsernameChange.class)
                .retrieve().bodyToMono(EditResult.class)
                .timeout(Duration.ofSeconds(20))
                ;
    }

    /**
     * The three membership calls send the same UserGroups body, and only the endpoint decides
     * whether groups are added, removed or replaced.
     */
    public Mono<EditResult> assignToGroup(UserGroups userGroups) {
        return delegator
                .post()
                .uri("/membership/user/assign")
                .body(Mono.just(userGroups), UserGroups.class)
                .retrieve().bodyToMono(EditResult.class);
    }

    public Mono<EditResult> removeFromGroup(UserGroups userGroups) {
        return delegator
                .post()
                .uri("/membership/user/remove")
                .body(Mono.just(userGroups), UserGroups.class)
                .retrieve().bodyToMono(EditResult.class);
    }

    /**
     * Unlike assignToGroup, the replace endpoint's name implies the given groups take the place of
     * the user's current set.
     */
    public Mono<EditResult> replaceUserGroups(UserGroups userGroups) {
        return delegator
                .post()
                .uri("/membership/user/replace")
                .body(Mono.just(userGroups), UserGroups.class)
                .retrieve().bodyToMono(EditResult.class);
    }

}
