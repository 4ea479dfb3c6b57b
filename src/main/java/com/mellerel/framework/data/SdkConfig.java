package com.mellerel.framework.data;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The SDK config shipped with the app (mellerel_config.json): named sections of string settings,
 * one for the framework, one for the platform core and one for each plug-in by its class name.
 */
public final class SdkConfig {
    private static SdkConfig instance;
    private final Map<String, Map<String, String>> sections = new HashMap<>();

    private SdkConfig() {
        try (InputStream in = SdkConfig.class.getResourceAsStream("/mellerel_config.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            for (Iterator<String> names = json.keys(); names.hasNext(); ) {
                String name = names.next();
                JSONObject section = json.getJSONObject(name);
                Map<String, String> values = new HashMap<>();
                for (Iterator<String> keys = section.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    values.put(key, section.getString(key));
                }
                sections.put(name, values);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Can't read mellerel_config.json", e);
        }
    }

    public static synchronized SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }

    /**
     * The section's settings; empty when the config has no such section.
     */
    public Map<String, String> getMapByName(String name) {
        Map<String, String> section = sections.get(name);
        return section == null ? new HashMap<String, String>() : section;
    }
}
