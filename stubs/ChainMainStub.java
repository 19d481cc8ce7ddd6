// A stand-in for the chain main service, in memory, answering the routes that ChainMainClient calls.
package inc.yukawa.chain.main.client;

import static org.springframework.http.HttpStatus.*;

import inc.yukawa.chain.base.core.domain.notification.Notification;
import inc.yukawa.chain.base.core.domain.result.EditResult;
import inc.yukawa.chain.modules.main.core.domain.group.UserGroups;
import inc.yukawa.chain.modules.main.core.domain.user.User;
import inc.yukawa.chain.modules.main.core.domain.user.UsernameChange;
import inc.yukawa.chain.security.domain.Credentials;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.http.server.reactive.ReactorHttpHandlerAdapter;
import org.springframework.web.reactive.function.server.*;
import org.springframework.web.server.ResponseStatusException;

import reactor.core.publisher.Mono;
import reactor.netty.DisposableServer;
import reactor.netty.http.server.HttpServer;

public class ChainMainStub {

    private static class Account {
        User user;
        String password;
        Set<String> groups = new HashSet<>();

        Account(User user) {
            this.user = user;
        }
    }

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();

    public static DisposableServer start(int port, String token) {
        return HttpServer.create().port(port)
                .handle(new ReactorHttpHandlerAdapter(RouterFunctions.toHttpHandler(new ChainMainStub().routes(token))))
                .bindNow();
    }

    public static void main(String[] args) {
        start(Integer.getInteger("port", 3020), System.getProperty("chain.main.token")).onDispose().block();
    }

    private RouterFunction<ServerResponse> routes(String token) {
        return RouterFunctions.route()
                .POST("/notification/send", req -> req.bodyToMono(Notification.class).flatMap(n -> {
                    account(n.username());
                    System.out.println(n);
                    return done(n.username(), 1);
                }))
                .POST("/users", req -> req.bodyToMono(User.class).flatMap(u -> accounts.putIfAbsent(u.username(),
                        new Account(u)) == null ? done(u.username(), 1) : ServerResponse.status(CONFLICT).build()))
                .POST("/users/merge", req -> req.bodyToMono(User.class).flatMap(u -> {
                    accounts.computeIfAbsent(u.username(), name -> new Account(u)).user = u;
                    return done(u.username(), 1);
                }))
                .GET("/users/{username}",
                        req -> ServerResponse.ok().bodyValue(account(req.pathVariable("username")).user))
                .DELETE("/users/{username}", req -> {
                    String username = req.pathVariable("username");
                    accounts.remove(username, account(username));
                    return done(username, 1);
                })
                .POST("/users/password/change", req -> req.bodyToMono(Credentials.class).flatMap(c -> {
                    account(c.username()).password = c.password();
                    return done(c.username(), 1);
                }))
                .POST("/users/username/change", req -> req.bodyToMono(UsernameChange.class).flatMap(c -> {
                    Account account = account(c.username());
                    if (accounts.containsKey(c.newUsername())) {
                        return ServerResponse.status(CONFLICT).build();
                    }
                    account.user = new User(c.newUsername(), account.user.email());
                    accounts.put(c.newUsername(), accounts.remove(c.username()));
                    return done(c.username(), 1);
                }))
                .POST("/membership/user/{change:assign|remove|replace}",
                        req -> req.bodyToMono(UserGroups.class).flatMap(g -> {
                    Set<String> groups = account(g.username()).groups;
                    switch (req.pathVariable("change")) {
                        case "assign" -> groups.addAll(g.groups());
                        case "remove" -> groups.removeAll(g.groups());
                        case "replace" -> {
                            groups.clear();
                            groups.addAll(g.groups());
                        }
                    }
                    return done(g.username(), groups.size());
                }))
                .filter((req, next) -> ("Bearer " + token).equals(req.headers().firstHeader("Authorization"))
                        ? next.handle(req) : ServerResponse.status(UNAUTHORIZED).build())
                .build();
    }

    private Account account(String username) {
        return Optional.ofNullable(accounts.get(username))
                .orElseThrow(() -> new ResponseStatusException(NOT_FOUND));
    }

    private static Mono<ServerResponse> done(String username, int count) {
        return ServerResponse.ok().bodyValue(new EditResult(username, count));
    }
}
