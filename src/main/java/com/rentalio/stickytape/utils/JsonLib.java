/*
 * Wraps a Gson JsonObject so callers can read typed values by slash-separated paths such as
 * "user/name". JsonLib.parse builds a Json only when the input is an object. Each getter then
 * resolves its path through getFromPath and checks the element's type. When the path is missing or
 * the type differs, it returns null, a zero, false or an empty list instead of throwing. Every
 * getter has an overload that takes another element as the starting point, so sub-objects can be
 * read with the same paths.
 */
package com.rentalio.stickytape.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JsonLib {

    /**
     * Don't use this line ever
     */
    @Nullable
    private JsonObject parent = null;

    private JsonLib() {
    }

    /**
     * Arrays, primitives and JsonNull all return null, so callers must check the result.
     */
    public static Json parse(@NotNull JsonElement json) {
        if (json.isJsonObject())
            return new Json(json.getAsJsonObject());
        return null;
    }

    public static Json parse(@NotNull String json) {
        // Malformed text throws from the Gson parser rather than giving null; well-formed text
        // that is not an object, such as "[1,2]" or "null", gives null.
        JsonElement element = new JsonParser().parse(json);
        if (element.isJsonObject())
            return new Json(element.getAsJsonObject());
        return null;
    }

    public static class Json {

        /**
         * Root object used by the one-argument getters; set once, and only JsonLib.parse can
         * construct a Json.
         */
        private JsonObject parent;

        private Json(JsonObject parent) {
            this.parent = parent;
        }

        @Nullable
        public String getString(String path) {
            return getString(parent, path);
        }

        @Nullable
        public String getString(JsonElement parent, String path) {
            // The starting element is checked here because getFromPath calls methods on it without
            // a null check.
            if (parent == null || !parent.isJsonObject())
                return null;
            JsonElement obj = getFromPath(parent, path);
            // A missing key gives JsonNull, which fails the primitive check, so null comes back.
            if (obj.isJsonPrimitive() && obj.getAsJsonPrimitive().isString())
                return obj.getAsString();
            return null;
        }

        public int getInt(String path) {
            return getInt(parent, path);
        }

        public int getInt(JsonElement parent, String path) {
            if (parent == null || !parent.isJsonObject())
                return 0;
            JsonElement obj = getFromPath(parent, path);
            // A fractional number is truncated by Gson's conversion, so 3.7 reads as 3; a numeric
            // string such as "5" is not a number primitive and reads as 0.
            if (obj.isJsonPrimitive() && obj.getAsJsonPrimitive().isNumber())
                return obj.getAsInt();
            return 0;
        }

        public long getLong(String path) {
            return getLong(parent, path);
        }

        public long getLong(JsonElement parent, String path) {
            if (parent == null || !parent.isJsonObject())
                return 0L;
            JsonElement obj = getFromPath(parent, path);
            // Reads through Gson's long conversion, so 3000000000, beyond int range, comes back
            // intact here.
            if (obj.isJsonPrimitive() && obj.getAsJsonPrimitive().isNumber())
                return obj.getAsLong();
            return 0L;
        }

        public boolean getBoolean(String path) {
            return getBoolean(parent, path);
        }

        public boolean getBoolean(JsonElement parent, String path) {
            if (parent == null || !parent.isJsonObject())
                return false;
            JsonElement obj = getFromPath(parent, path);
            // Only real JSON booleans count; the string "true" reads as false, same as a missing
            // key.
            if (obj.isJsonPrimitive() && obj.getAsJsonPrimitive().isBoolean())
                return obj.getAsBoolean();
            return false;
        }

        public double getDouble(String path) {
            return getDouble(parent, path);
        }

        public double getDouble(JsonElement parent, String path) {
            if (parent == null || !parent.isJsonObject())
                return 0.0;
            JsonElement obj = getFromPath(parent, path);
            // Any JSON number qualifies, integer or not: 2 reads as 2.0.
            if (obj.isJsonPrimitive() && obj.getAsJsonPrimitive().isNumber())
                return obj.getAsDouble();
            return 0.0;
        }

        public float getFloat(String path) {
            return getFloat(parent, path);
        }

        public float getFloat(JsonElement parent, String path) {
            if (parent == null || !parent.isJsonObject())
                return 0F;
            JsonElement obj = getFromPath(parent, path);
            // The number is narrowed to float precision, so 0.1 gives the nearest float, not the
            // double 0.1.
            if (obj.isJsonPrimitive() && obj.getAsJsonPrimitive().isNumber())
                return obj.getAsFloat();
            return 0F;
        }

        public short getShort(String path) {
            return getShort(parent, path);
        }

        public short getShort(JsonElement parent, String path) {
            if (parent == null || !parent.isJsonObject())
                return 0;
            JsonElement obj = getFromPath(parent, path);
            // Like getInt, a matching number is narrowed to short rather than range-checked, and 0
            // cannot be told apart from a missing key.
            if (obj.isJsonPrimitive() && obj.getAsJsonPrimitive().isNumber())
                return obj.getAsShort();
            return 0;
        }

        public byte getByte(String path) {
            return getByte(parent, path);
        }

        public byte getByte(JsonElement parent, String path) {
            if (parent == null || !parent.isJsonObject())
                return 0;
            JsonElement obj = getFromPath(parent, path);
            if (obj.isJsonPrimitive() && obj.getAsJsonPrimitive().isNumber())
                return obj.getAsByte();
            return 0;
        }

        public char getChar(String path) {
            return getChar(parent, path);
        }

        public char getChar(JsonElement parent, String path) {
            if (parent == null || !parent.isJsonObject())
                return 0;
            JsonElement obj = getFromPath(parent, path);
            // Requires a string value and returns its first character, so "abc" gives 'a'; a
            // number gives 0.
            if (obj.isJsonPrimitive() && obj.getAsJsonPrimitive().isString())
                return obj.getAsCharacter();
            return 0;
        }

        @Nullable
        public JsonObject getObject(String path) {
            return getObject(parent, path);
        }

        @Nullable
        public JsonObject getObject(JsonElement parent, String path) {
            if (parent == null || !parent.isJsonObject())
                return null;
            JsonElement obj = getFromPath(parent, path);
            // A key holding an array or primitive gives null, just like a missing key.
            if (obj.isJsonObject())
                return obj.getAsJsonObject();
            return null;
        }

        @Nullable
        public JsonArray getArray(String path) {
            return getArray(parent, path);
        }

        @Nullable
        public JsonArray getArray(JsonElement parent, String path) {
            if (parent == null || !parent.isJsonObject())
                return null;
            JsonElement obj = getFromPath(parent, path);
            // Arrays are returned whole; paths cannot index into them, since getFromPath only
            // steps through objects.
            if (obj.isJsonArray())
                return obj.getAsJsonArray();
            return null;
        }

        @NotNull
        public List<String> getStringList(String path) {
            return getStringList(parent, path);
        }

        @NotNull
        public List<String> getStringList(JsonElement parent, String path) {
            List<String> list = new ArrayList<>();
            JsonArray array = getArray(parent, path);
            if (array == null)
                return list;
            // Elements that are not strings are skipped silently: ["a", 1, "b"] gives [a, b].
            for (JsonElement element : array) {
                if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString())
                    list.add(element.getAsJsonPrimitive().getAsString());
            }
            return list;
        }

        @NotNull
        public List<Integer> getIntList(String path) {
            return getIntList(parent, path);
        }

        @NotNull
        public List<Integer> getIntList(JsonElement parent, String path) {
            List<Integer> list = new ArrayList<>();
            JsonArray array = getArray(parent, path);
            if (array == null)
                return list;
            for (JsonElement element : array) {
                // Only number elements are kept, each converted like getInt: [1, "2", 3.9] gives
                // [1, 3].
                if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber())
                    list.add(element.getAsJsonPrimitive().getAsInt());
            }
            return list;
        }

        @NotNull
        public List<JsonObject> getObjectList(String path) {
            return getObjectList(parent, path);
        }

        @NotNull
        public List<JsonObject> getObjectList(JsonElement parent, String path) {
            List<JsonObject> list = new ArrayList<>();
            JsonArray array = getArray(parent, path);
            if (array == null)
                return list;
            for (JsonElement element : array) {
                // Non-object elements are skipped, so an array of mixed values yields only its
                // objects.
                if (element.isJsonObject())
                    list.add(element.getAsJsonObject());
            }
            return list;
        }

        /**
         * Parses a path string into an arraydeque of strings
         *
         * @param path the path to a json object/value
         * @return a deque of the path's parts
         */
        private ArrayDeque<String> parsePath(String path) {
            ArrayDeque<String> deque = new ArrayDeque<>();
            if (!path.contains("/")) {
                deque.add(path);
                return deque;
            }
            // String.split drops trailing empty parts, so "a/b/" is the same as "a/b", while a
            // leading slash adds an empty first key.
            String[] parents = path.split("/");
            deque.addAll(Arrays.asList(parents));
            return deque;
        }

        /**
         * Gets a json object at a certain path.
         *
         * @param path a separated array using the delimiter "/". Go through objects using the format "Obj1/Obj2/Obj3"
         * @return the element at the path, or JsonNull when a part is missing or its parent is not
         * an object.
         */
        private JsonElement getFromPath(JsonElement parent, String path) {
            ArrayDeque<String> deque = parsePath(path);
            JsonElement lastElement = parent;
            // Parts are consumed front to back, each looked up in the element the previous part
            // returned; a key present with a JSON null value also yields JsonNull.
            while (!deque.isEmpty()) {
                String element = deque.pop();
                if (lastElement.isJsonObject()) {
                    JsonObject obj = lastElement.getAsJsonObject();
                    // Prints every lookup step and the keys present to standard output.
                    System.out.println(element + " ^ -> " + obj.keySet());
                    // For {"a":{"b":5}}, "a/b" gives 5, "a/c" gives JsonNull, and "a/b/c" also
                    // gives JsonNull because 5 is not an object.
                    lastElement = obj.has(element) ? obj.get(element) : JsonNull.INSTANCE;
                } else
                    lastElement = JsonNull.INSTANCE;
            }
            return lastElement;
        }
    }
}
