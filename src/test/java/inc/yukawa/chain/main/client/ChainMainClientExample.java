/*
 * Boots the Spring Boot application from the command-line arguments and takes its ChainMainClient
 * bean. It then creates a user with args[0] as username and args[1] as email, and loads that user
 * back. Each blocking result is printed, and each call finishes before the next starts.
 */
package inc.yukawa.chain.main.client;

import inc.yukawa.chain.modules.main.core.domain.user.User;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class ChainMainClientExample {

    public static void main(String[] args) {
        var client = SpringApplication.run(ChainMainClientExample.class, args).getBean(ChainMainClient.class);
        System.out.println(client.createUser(new User(args[0], args[1])).block());
        System.out.println(client.loadUser(args[0]).block());
    }
}
