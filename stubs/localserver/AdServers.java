// Stand-in for the plug-in's three remote servers (config server, eCPM metrics server and the
// ip-api.com country lookup) that ConfigUpdater fetches. It serves what it is given, on 127.0.0.1.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Paths: /config?method=get_config&... answers the config JSON, /query_ecpm?... the metrics JSON,
 * /json answers {"countryCode": "<code>"}. Point the app at it with the "ad_app_helper" prefs
 * entries adsplugin_config_url_format, adsplugin_metrics_url_format and adsplugin_country_url
 * (see configUrlFormat, metricsUrlFormat and countryUrl).
 */
public class AdServers {
    private final String configJson;
    private final String metricsJson;
    private final String countryCode;
    private HttpServer server;

    public AdServers(String configJson, String metricsJson, String countryCode) {
        this.configJson = configJson;
        this.metricsJson = metricsJson;
        this.countryCode = countryCode;
    }

    /**
     * Starts serving on 127.0.0.1:port (0 = any free port) and returns the base URL,
     * e.g. "http://127.0.0.1:8080".
     */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/config", exchange -> {
            boolean getConfig = exchange.getRequestURI().getRawQuery() != null
                    && Arrays.asList(exchange.getRequestURI().getRawQuery().split("&")).contains("method=get_config");
            reply(exchange, getConfig ? 200 : 404, getConfig ? configJson : "");
        });
        server.createContext("/query_ecpm", exchange -> reply(exchange, 200, metricsJson));
        server.createContext("/json", exchange -> reply(exchange, 200, "{\"countryCode\": \"" + countryCode + "\"}"));
        server.start();
        return baseUrl();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Value for the setting adsplugin_config_url_format. */
    public String configUrlFormat() {
        return baseUrl() + "/config?method=get_config&app_id=%s&new_user=%d&version_code=%d"
                + "&version_name=%s&country_code=%s&lang_code=%s";
    }

    /** Value for the setting adsplugin_metrics_url_format. */
    public String metricsUrlFormat() {
        return baseUrl() + "/query_ecpm?app_id=%s&new_user=%d&version_code=%d"
                + "&version_name=%s&country_code=%s&lang_code=%s";
    }

    /** Value for the setting adsplugin_country_url. */
    public String countryUrl() {
        return baseUrl() + "/json";
    }

    public void stop() {
        server.stop(0);
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Args: port, config JSON file, metrics JSON file, country code. Prints the three settings.
     */
    public static void main(String[] args) throws IOException {
        AdServers servers = new AdServers(
                new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8),
                new String(Files.readAllBytes(Paths.get(args[2])), StandardCharsets.UTF_8),
                args[3]);
        servers.start(Integer.parseInt(args[0]));
        System.out.println("adsplugin_config_url_format=" + servers.configUrlFormat());
        System.out.println("adsplugin_metrics_url_format=" + servers.metricsUrlFormat());
        System.out.println("adsplugin_country_url=" + servers.countryUrl());
    }
}
