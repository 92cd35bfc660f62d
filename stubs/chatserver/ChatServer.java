/*
 * Stand-in for the symptom bot's chat server, which can't be had here. It speaks the app's
 * protocol: POST /raras/rarasView with form fields "autor" and "comentario", answered with
 * {"salida": "..."}. It finds the symptoms that a message names, keeps them for that autor and
 * answers the first as "dist|et|symptom|id|index" (index: the disease, from 0); "+" answers the
 * next; with none left, or none matched, it answers "I don't know"; "restart" forgets them.
 * Run alone: java -cp target/classes -Draras.chat.port=8765 chatserver.ChatServer
 */
package chatserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ChatServer {

    /** Each disease's symptoms, in the order of the app's string-array "diseases". */
    static final String[][] SYMPTOMS = {
            {"tall stature", "long fingers", "dislocated lens", "aortic dilation"},
            {"involuntary movements", "memory loss", "mood changes", "difficulty swallowing", "clumsiness"},
            {"salty skin", "persistent cough", "lung infections", "poor growth", "greasy stools"},
            {"burning pain", "skin rash", "decreased sweating", "cloudy cornea", "kidney problems",
                    "ringing in the ears"},
            {"drooping eyelids", "double vision", "muscle weakness", "difficulty swallowing", "slurred speech"},
    };
    static final String NO_MATCH = "I don't know";

    private final Map<String, Deque<String>> pending = new HashMap<>();

    public static HttpServer start(int port) throws IOException {
        ChatServer chat = new ChatServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/raras/rarasView", chat::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.getInteger("raras.chat.port", 8765));
        System.out.println("Chat stand-in on http://localhost:" + server.getAddress().getPort() + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 405;
        String body = "";
        if (exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = new HashMap<>();
            String sent = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : sent.split("&")) {
                String[] nameValue = pair.split("=", 2);
                form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
            String reply = answer(form.getOrDefault("autor", ""), form.getOrDefault("comentario", ""));
            status = 200;
            body = "{\"salida\": \"" + reply.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    synchronized String answer(String autor, String text) {
        if (text.trim().equals("restart")) {
            pending.remove(autor);
        } else if (!text.trim().equals("+")) {
            Deque<String> matches = new ArrayDeque<>();
            String lower = text.toLowerCase(Locale.ROOT);
            for (int disease = 0; disease < SYMPTOMS.length; disease++) {
                for (int s = 0; s < SYMPTOMS[disease].length; s++) {
                    String symptom = SYMPTOMS[disease][s];
                    if (lower.contains(symptom)) {
                        // dist: the share of the message that the symptom leaves unmatched
                        float dist = 1f - (float) symptom.length() / lower.length();
                        matches.add(String.format(Locale.ROOT, "%.2f|et|%s|%d|%d",
                                dist, symptom, disease * 100 + s, disease));
                    }
                }
            }
            pending.put(autor, matches);
        }
        Deque<String> left = pending.get(autor);
        return left == null || left.isEmpty() ? NO_MATCH : left.poll();
    }
}
