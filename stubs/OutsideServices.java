/*
 * Stand-in for the outside servers that the CEP service posts to and that this repository does not hold.
 * For trying the CEP on one machine only; not part of the build.
 *
 *   java stubs/OutsideServices.java 8091
 *
 * POST /dcs/{language}/{docType}   document conversion service: answers the posted assessment (JSON) as a
 *                                  small PDF made from it (its id lines, then the JSON text, line by line)
 * POST /cockpit/notify/            cockpit notifications (started, suspended, submitted): recorded, 204
 * POST /assistance                 assistance notification URL: recorded, 204
 * GET  /cockpit/notify/, /assistance   what was recorded there so far, as a JSON array
 *
 * Matching CEP configuration: ...document.dcs.rest.urlTemplate=http://localhost:8091/dcs/{language}/{docType},
 * ...integration.cockpit.rest.baseUrl=http://localhost:8091/cockpit,
 * ...assessment.requestAssistanceNotificationUrl=http://localhost:8091/assistance
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OutsideServices {

    private static final List<String> cockpitNotifications = Collections.synchronizedList(new ArrayList<>());
    private static final List<String> assistanceNotifications = Collections.synchronizedList(new ArrayList<>());

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/dcs/", OutsideServices::documentConversion);
        server.createContext("/cockpit/notify/", exchange -> recorder(exchange, "cockpit", cockpitNotifications));
        server.createContext("/assistance", exchange -> recorder(exchange, "assistance", assistanceNotifications));
        server.start();
        System.out.println("Outside services stand-in listening on http://localhost:" + port
                + " (/dcs/, /cockpit/notify/, /assistance)");
    }

    private static void documentConversion(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, null, new byte[0]);
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String[] pathParts = exchange.getRequestURI().getPath().split("/");
        List<String> lines = new ArrayList<>();
        lines.add("Risk assessment");
        lines.add("language: " + (pathParts.length > 2 ? pathParts[2] : "") + ", document type: "
                + (pathParts.length > 3 ? pathParts[3] : ""));
        lines.add("");
        for (String part : prettyJson(body).split("\n")) {
            for (int i = 0; i < part.length(); i += 95) {
                lines.add(part.substring(i, Math.min(part.length(), i + 95)));
            }
        }
        System.out.println("dcs: " + exchange.getRequestURI() + " <- " + body.length() + " characters");
        answer(exchange, 200, "application/pdf", pdf(lines));
    }

    private static void recorder(HttpExchange exchange, String name, List<String> recorded) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) {
            answer(exchange, 200, "application/json",
                    ("[" + String.join(",", recorded) + "]").getBytes(StandardCharsets.UTF_8));
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        recorded.add(body.isEmpty() ? "null" : body);
        System.out.println(name + ": " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " <- " + body);
        answer(exchange, 204, null, null);
    }

    private static void answer(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** Breaks JSON text into indented lines (no parsing beyond strings and brackets). */
    private static String prettyJson(String json) {
        StringBuilder out = new StringBuilder();
        int depth = 0;
        boolean inString = false;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (inString) {
                out.append(c);
                if (c == '\\' && i + 1 < json.length()) {
                    out.append(json.charAt(++i));
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
                out.append(c);
            } else if (c == '{' || c == '[') {
                out.append(c).append('\n').append("  ".repeat(++depth));
            } else if (c == '}' || c == ']') {
                depth = Math.max(0, depth - 1);
                out.append('\n').append("  ".repeat(depth)).append(c);
            } else if (c == ',') {
                out.append(c).append('\n').append("  ".repeat(depth));
            } else if (!Character.isWhitespace(c)) {
                out.append(c);
            }
        }
        return out.toString();
    }

    /** A PDF 1.4 with the lines in Courier, 60 lines a page. */
    private static byte[] pdf(List<String> lines) {
        int perPage = 60;
        int pages = Math.max(1, (lines.size() + perPage - 1) / perPage);
        // objects: 1 catalog, 2 page tree, 3 font, then per page: page object and its content stream
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pages; p++) {
            kids.append(4 + 2 * p).append(" 0 R ");
        }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Courier /Encoding /WinAnsiEncoding >>");
        for (int p = 0; p < pages; p++) {
            StringBuilder content = new StringBuilder("BT /F1 9 Tf 11 TL 40 800 Td\n");
            for (String line : lines.subList(p * perPage, Math.min(lines.size(), (p + 1) * perPage))) {
                content.append('(').append(pdfText(line)).append(") Tj T*\n");
            }
            content.append("ET");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> "
                    + "/Contents " + (5 + 2 * p) + " 0 R >>");
            objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder trailer = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            trailer.append(String.format("%010d 00000 n \n", offset));
        }
        trailer.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        write(out, trailer.toString());
        return out.toByteArray();
    }

    /** Escapes a line for a PDF string; characters outside Latin-1 become '?'. */
    private static String pdfText(String line) {
        StringBuilder text = new StringBuilder();
        for (char c : line.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') {
                text.append('\\').append(c);
            } else if (c < 32 || c > 255) {
                text.append('?');
            } else {
                text.append(c);
            }
        }
        return text.toString();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        out.writeBytes(text.getBytes(StandardCharsets.ISO_8859_1));
    }
}
