// Bukkit API stand-in; keys are flat.
package org.bukkit.configuration.file;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public abstract class FileConfiguration {
    final Map<String, Object> values = new LinkedHashMap<>();

    public String getString(String path, String def) {
        return Objects.toString(values.get(path), def);
    }

    public long getLong(String path, long def) {
        return values.get(path) instanceof Number number ? number.longValue() : def;
    }
}
