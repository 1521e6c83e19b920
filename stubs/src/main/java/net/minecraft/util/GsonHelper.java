// Stand-in of the host API (Minecraft 1.20.1): JSON getters with defaults.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class GsonHelper {
    private GsonHelper() {}

    private static JsonElement get(JsonObject obj, String key) {
        JsonElement e = obj.get(key);
        // A key set to JSON null counts as missing in this stub and gives the default, where the
        // real helper throws.
        return e == null || e.isJsonNull() ? null : e;
    }

    public static String m_13851_(JsonObject obj, String key, String def) {
        JsonElement e = get(obj, key);
        return e == null ? def : e.getAsString();
    }

    public static int m_13824_(JsonObject obj, String key, int def) {
        JsonElement e = get(obj, key);
        return e == null ? def : e.getAsInt();
    }

    public static double m_144742_(JsonObject obj, String key, double def) {
        JsonElement e = get(obj, key);
        return e == null ? def : e.getAsDouble();
    }

    public static boolean m_13855_(JsonObject obj, String key, boolean def) {
        JsonElement e = get(obj, key);
        return e == null ? def : e.getAsBoolean();
    }

    public static JsonArray m_13832_(JsonObject obj, String key, JsonArray def) {
        JsonElement e = get(obj, key);
        return e == null ? def : e.getAsJsonArray();
    }

    public static JsonObject m_13841_(JsonObject obj, String key, JsonObject def) {
        JsonElement e = get(obj, key);
        return e == null ? def : e.getAsJsonObject();
    }
}
