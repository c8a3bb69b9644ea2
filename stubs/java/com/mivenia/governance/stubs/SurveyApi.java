/*
 * Stand-in for the survey API, a server that can't be had here: an HTTPS server on
 * 127.0.0.1:443 that serves the session URL (native-lib's sussionurl()) and addanswer.php as the
 * app calls them. stubs/hosts points the API's host names at it, and build-android.sh makes its
 * certificate (target/stub-keystore.p12, trusted through target/stub-truststore.p12).
 */
package com.mivenia.governance.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SurveyApi {
    /** The fields of an answer that addanswer.php records. */
    private static final String[] ANSWER_FIELDS = {"session_id", "submission_id", "factory_id",
            "question_id", "answer_type", "answer_id", "d_date", "user_id", "quarter"};

    private static SurveyApi running;

    /** session_id to submission_id of each session opened. */
    private final Map<String, String> sessions = new HashMap<>();
    private final List<Map<String, String>> answers = new ArrayList<>();
    private int submissions;
    private int sessionFailures;

    /**
     * Starts the server once; later calls return it. It must start after Robolectric has set up,
     * so that it serves TLS through the provider Robolectric installs.
     */
    public static synchronized SurveyApi start() throws Exception {
        if (running == null) {
            running = new SurveyApi();
        }
        return running;
    }

    private SurveyApi() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/governance/apidata/session.php", exchange -> {
            if (failSession()) {
                reply(exchange, "<html><body>Service Unavailable</body></html>");
                return;
            }
            String[] session = openSession();
            reply(exchange, "{\"session\":\"[{\\\"session_id\\\":\\\"" + session[0]
                    + "\\\",\\\"submission_id\\\":\\\"" + session[1] + "\\\"}]\"}");
        });
        server.createContext("/governance/apidata/addanswer.php",
                exchange -> reply(exchange, "{\"success\":\"" + (addAnswer(query(exchange)) ? 1 : 0) + "\"}"));
        server.start();
    }

    /** Opens a new session and returns its session_id and submission_id. */
    public synchronized String[] openSession() {
        String[] session = {UUID.randomUUID().toString(), String.valueOf(++submissions)};
        sessions.put(session[0], session[1]);
        return session;
    }

    /** Makes the next count session requests fail with an error page, as a server that is down. */
    public synchronized void failSessions(int count) {
        sessionFailures = count;
    }

    private synchronized boolean failSession() {
        if (sessionFailures == 0) {
            return false;
        }
        sessionFailures--;
        return true;
    }

    /** The submission_id of a session opened here, else null. */
    public synchronized String submissionOf(String session_id) {
        return sessions.get(session_id);
    }

    /** Records the answer when its session is one opened here and it names an answer_id. */
    private synchronized boolean addAnswer(Map<String, String> query) {
        String answer_id = query.get("answer_id");
        if (!sessions.containsKey(query.get("session_id")) || answer_id == null || answer_id.isEmpty()) {
            return false;
        }
        Map<String, String> answer = new HashMap<>();
        for (String field : ANSWER_FIELDS) {
            answer.put(field, query.get(field));
        }
        answers.add(answer);
        return true;
    }

    /** The answers recorded so far for a session, in the order they came. */
    public synchronized List<Map<String, String>> answers(String session_id) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> answer : answers) {
            if (answer.get("session_id").equals(session_id)) {
                found.add(answer);
            }
        }
        return found;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
