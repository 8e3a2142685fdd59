// Stand-in for Minecraft 1.21.1 Language (intermediary class_2477): en_us translations of minecraft and of every
// mod on the class path (by its fabric.mod.json id), loaded on first use.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class class_2477 {
    private static final Map<String, String> TRANSLATIONS = load();
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?s");

    // The translation with %s / %n$s filled, or the key itself when there is none.
    static String translate(String key, Object[] args) {
        String pattern = TRANSLATIONS.get(key);
        if (pattern == null) return key;
        // Minecraft also turns %% into a single percent sign, but this pattern never matches it,
        // so %% stays as written.
        Matcher m = ARG.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            // An index past the arguments gives an empty string here, where Minecraft reports it
            // as a translation error.
            Object arg = i < args.length ? args[i] : "";
            m.appendReplacement(out, Matcher.quoteReplacement(arg instanceof class_2561 t ? t.getString() : String.valueOf(arg)));
        }
        return m.appendTail(out).toString();
    }

    private static Map<String, String> load() {
        Map<String, String> map = new HashMap<>();
        ClassLoader loader = ClassLoader.getSystemClassLoader();
        try {
            List<String> ids = new ArrayList<>(List.of("minecraft"));
            for (URL mod : Collections.list(loader.getResources("fabric.mod.json"))) ids.add(read(mod).get("id").getAsString());
            for (String id : ids) {
                for (URL lang : Collections.list(loader.getResources("assets/" + id + "/lang/en_us.json"))) {
                    read(lang).entrySet().forEach(e -> map.put(e.getKey(), e.getValue().getAsString()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return map;
    }

    private static JsonObject read(URL url) throws IOException {
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}
