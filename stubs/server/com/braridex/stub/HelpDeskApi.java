// Stand-in for the chat library's help desk (test side; http://helpdesk.example/HelpDesk/..., which
// stubs/hosts maps to 127.0.0.1): the FAQ routes the library's FAQ screens call, answered as JSON
// arrays from the sections and questions stored here (addSection / addQuestion, as the help desk's
// back office would enter them). Served on the merchant server's HTTP port under /HelpDesk.
package com.braridex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class HelpDeskApi {

    private HelpDeskApi() {
    }

    private static final String ROOT = "/HelpDesk/newadmin/index.php";

    private static final Map<String, Integer> APPS = new LinkedHashMap<String, Integer>();   // app key -> app_id
    private static final List<JsonObject> SECTIONS = new ArrayList<JsonObject>();            // id, app_id, section
    private static final List<JsonObject> QUESTIONS = new ArrayList<JsonObject>();           // id, section_id, question, ...

    /** Forgets every section and question. */
    public static synchronized void reset() {
        APPS.clear();
        SECTIONS.clear();
        QUESTIONS.clear();
    }

    /** Adds a FAQ section to the app with this key (the app's ZALTETRO_APPKEY); returns the section's id. */
    public static synchronized int addSection(String appKey, String title) {
        Integer appId = APPS.get(appKey);
        if (appId == null) {
            appId = APPS.size() + 1;
            APPS.put(appKey, appId);
        }
        JsonObject s = new JsonObject();
        s.addProperty("id", SECTIONS.size() + 1);
        s.addProperty("app_id", appId);
        s.addProperty("section", title);
        SECTIONS.add(s);
        return SECTIONS.size();
    }

    /** Adds a question with its answer to a section; no likes or hates yet. Returns the question's id. */
    public static synchronized int addQuestion(int sectionId, String question, String answer, String kefuName) {
        JsonObject q = new JsonObject();
        q.addProperty("id", QUESTIONS.size() + 1);
        q.addProperty("section_id", sectionId);
        q.addProperty("question", question);
        q.addProperty("answer", answer);
        q.addProperty("like", 0);
        q.addProperty("hate", 0);
        q.addProperty("kefu_name", kefuName);
        QUESTIONS.add(q);
        return QUESTIONS.size();
    }

    /** faqSection/json?appkey=: the app's sections; faq/json?sectionid=: the section's questions. */
    static synchronized JsonArray answer(String path, Map<String, String> query) {
        JsonArray out = new JsonArray();
        if ((ROOT + "/faqSection/json").equals(path)) {
            Integer appId = APPS.get(query.containsKey("appkey") ? query.get("appkey") : "");
            for (JsonObject s : SECTIONS) {
                if (appId != null && s.get("app_id").getAsInt() == appId) {
                    out.add(s);
                }
            }
            return out;
        }
        if ((ROOT + "/faq/json").equals(path)) {
            String sectionId = query.get("sectionid");
            for (JsonObject q : QUESTIONS) {
                if (q.get("section_id").getAsString().equals(sectionId)) {
                    out.add(q);
                }
            }
            return out;
        }
        return null;
    }

    static HttpHandler handler() {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> query = new HashMap<String, String>();
                String raw = ex.getRequestURI().getRawQuery();
                if (raw != null) {
                    for (String pair : raw.split("&")) {
                        int eq = pair.indexOf('=');
                        if (eq > 0) {
                            query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                        }
                    }
                }
                JsonArray out = answer(ex.getRequestURI().getPath(), query);
                byte[] data = (out == null ? "[]" : out.toString()).getBytes(MerchantServer.UTF8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                ex.sendResponseHeaders(out == null ? 404 : 200, data.length);
                OutputStream os = ex.getResponseBody();
                os.write(data);
                os.close();
                ex.close();
            }
        };
    }
}
