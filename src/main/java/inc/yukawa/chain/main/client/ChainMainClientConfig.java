/*
 * Builds the ChainMainClient bean from the application's WebClient.Builder, pointing it at a
 * configurable base URL with JSON and bearer-token headers.
 */
package inc.yukawa.chain.main.client;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.reactive.function.client.WebClient;

@Configuration
public class ChainMainClientConfig {

    @Value("${chain.main.url:http://chain-main-svc:3020}")
    public String mainBaseUrl;

    /**
     * No default is given, so this property must be set for the context to start.
     */
    @Value("${chain.main.token}")
    private String token;


    @Bean
    public ChainMainClient chainMainClient(WebClient.Builder builder) {
        // Cloning keeps these headers and base URL off the shared builder that other beans may
        // use.
        WebClient webClient = builder
                .clone()
                .baseUrl(mainBaseUrl)
                .defaultHeader("Content-Type", "application/json")
                .defaultHeader("Accept", "application/json")
                .defaultHeader("Authorization", "Bearer " + token)
                .build();
        return new ChainMainClient(webClient);
    }
}
