/*
 * Tests ChainMainClient against an in-memory ChainMainStub started once on a free port. The stub
 * and a shared client are both static, so every test shares one store and uses its own usernames.
 * The client is built by booting ChainMainClientExample with the stub's URL and token. The user
 * helper creates an account and returns it, so a test can start from an existing user. Calls are
 * blocked on, and HTTP error statuses surface as WebClientResponseException subclasses.
 */
package inc.yukawa.chain.main.client;

import static org.junit.jupiter.api.Assertions.*;

import inc.yukawa.chain.base.core.domain.notification.Notification;
import inc.yukawa.chain.base.core.domain.result.EditResult;
import inc.yukawa.chain.modules.main.core.domain.group.UserGroups;
import inc.yukawa.chain.modules.main.core.domain.user.User;
import inc.yukawa.chain.modules.main.core.domain.user.UsernameChange;
import inc.yukawa.chain.security.domain.Credentials;
import inc.yukawa.tracker.client.UserClientRest;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.boot.SpringApplication;
import org.springframework.web.reactive.function.client.WebClient;
import org.springframework.web.reactive.function.client.WebClientResponseException.*;

class ChainMainClientTest {

    /**
     * Port 0 lets the server pick a free port. The token given here must match the client's, or
     * the stub answers every request with 401.
     */
    static final String stub = "http://localhost:" + ChainMainStub.start(0, "secret").port();
    static final ChainMainClient client = client("--chain.main.url=" + stub, "--chain.main.token=secret");

    /**
     * Each call boots a new Spring context, so the arguments set the URL and token for that client
     * alone.
     */
    static ChainMainClient client(String... args) {
        return SpringApplication.run(ChainMainClientExample.class, args).getBean(ChainMainClient.class);
    }

    static User user(String username) {
        User user = new User(username, username + "@example.com");
        // thenReturn drops the EditResult and yields the same User, so callers can compare it with
        // what loadUser returns. A username already taken fails with Conflict.
        return client.createUser(user).thenReturn(user).block();
    }

    @Test
    void notificationSend() {
        user("nina");
        assertEquals(new EditResult("nina", 1),
                client.notificationSend(new Notification("nina", "Hi", "Welcome")).block());
    }

    @Test
    void createUser() {
        User carl = new User("carl", "c@example.com");
        assertEquals(new EditResult("carl", 1), client.createUser(carl).block());
        // A second create with the same username is refused with 409 Conflict.
        assertThrows(Conflict.class, () -> client.createUser(carl).block());
    }

    @Test
    void mergeUser() {
        assertEquals(new EditResult("mia", 1), client.mergeUser(user("mia")).block());
    }

    @Test
    void loadUser() {
        assertEquals(user("lea"), client.loadUser("lea").block());
        assertThrows(NotFound.class, () -> client.loadUser("nobody").block());
    }

    @Test
    void deleteUser() {
        user("dan");
        assertEquals(new EditResult("dan", 1), client.deleteUser("dan").block());
    }

    @Test
    void changePassword() {
        user("pia");
        assertEquals(new EditResult("pia", 1), client.changePassword(new Credentials("pia", "s3cret")).block());
    }

    @Test
    void changeUsername() {
        user("old");
        assertEquals(new EditResult("old", 1), client.changeUsername(new UsernameChange("old", "new")).block());
        // After the rename the old key must be gone, and the email must be kept under the new
        // name.
        assertThrows(NotFound.class, () -> client.loadUser("old").block());
        assertEquals(new User("new", "old@example.com"), client.loadUser("new").block());
    }

    @Test
    void membership() {
        user("gus");
        // Each count is the size of the group set after the change: replace {a,b} gives 2, assign
        // c gives 3, remove a leaves {b,c} = 2, and replace with d gives 1.
        assertEquals(2, client.replaceUserGroups(new UserGroups("gus", List.of("a", "b"))).block().count());
        assertEquals(3, client.assignToGroup(new UserGroups("gus", List.of("c"))).block().count());
        assertEquals(2, client.removeFromGroup(new UserGroups("gus", List.of("a"))).block().count());
        assertEquals(1, client.replaceUserGroups(new UserGroups("gus", List.of("d"))).block().count());
    }

    @Test
    void configuration() {
        // With no arguments the client bean cannot be created, so startup fails. A wrong token
        // does reach the stub, which refuses it with 401.
        assertThrows(BeanCreationException.class, () -> client());
        assertThrows(Unauthorized.class,
                () -> client("--chain.main.url=" + stub, "--chain.main.token=wrong").loadUser("lea").block());
    }

    @Test
    void userClientRestCreate() {
        // Calls UserClientRest directly with a WebClient whose base URL already ends in /users and
        // carries the bearer header. The main client then checks that both reach the same store.
        WebClient users = WebClient.builder().baseUrl(stub + "/users")
                .defaultHeader("Authorization", "Bearer secret").build();
        User ute = new User("ute", "u@example.com");
        assertEquals(new EditResult("ute", 1), new UserClientRest(users).create(ute).block());
        assertEquals(ute, client.loadUser("ute").block());
    }
}
