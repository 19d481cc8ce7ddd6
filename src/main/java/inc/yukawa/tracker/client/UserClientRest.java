/*
 * Posts User objects to a remote REST endpoint through a reactive WebClient and returns the
 * server's EditResult as a Mono.
 */
package inc.yukawa.tracker.client;

import inc.yukawa.chain.base.core.domain.result.EditResult;
import inc.yukawa.chain.modules.main.core.domain.user.User;

import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Mono;

public class UserClientRest {

    protected final WebClient delegator;

    public UserClientRest(WebClient client) {
        delegator = client;
    }

    /**
     * The request is sent only when the returned Mono is subscribed, and a 4xx or 5xx response
     * ends the Mono with an error.
     */
    public Mono<EditResult> create(User entity) {
        // The empty URI resolves to the WebClient's base URL, so the client passed to the
        // constructor decides the target endpoint.
        return delegator.post()
                .uri("")
                .body(Mono.just(entity), User.class)
                .retrieve()
                .bodyToMono(EditResult.class);
    }
}
