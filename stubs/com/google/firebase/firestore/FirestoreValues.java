// Stand-in helper for Cloud Firestore (com.google.firebase:firebase-firestore, not served): turns the app's
// objects into stored document values and back (through Gson), reads and compares field values.
package com.google.firebase.firestore;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stored values are: null, Boolean, Long, Double, String, Date, DocumentReference, List and Map (String keys),
 * never changed once stored. Plain objects go through Gson (fields by name, enums by name, dates kept to the ms).
 */
final class FirestoreValues {

    /** Returned by {@link #getField} when the field is absent (a stored null is a value). */
    static final Object MISSING = new Object();

    private static final String DATE_KEY = "\u0000timestamp";

    private static final Gson GSON = new GsonBuilder()
            .serializeNulls()
            .serializeSpecialFloatingPointValues()
            .registerTypeHierarchyAdapter(Date.class, new DateAdapter())
            .create();

    private FirestoreValues() {
    }

    /** A date inside a Gson tree is written as a one-key object holding its milliseconds. */
    private static final class DateAdapter extends TypeAdapter<Date> {
        @Override
        public void write(JsonWriter out, Date value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.beginObject();
            out.name(DATE_KEY);
            out.value(value.getTime());
            out.endObject();
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            if (token == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            if (token == JsonToken.NUMBER) {
                return new Date(in.nextLong());
            }
            if (token != JsonToken.BEGIN_OBJECT) {
                throw new JsonParseException("Expected a timestamp but found " + token);
            }
            Date date = null;
            in.beginObject();
            while (in.hasNext()) {
                if (DATE_KEY.equals(in.nextName())) {
                    date = new Date(in.nextLong());
                } else {
                    in.skipValue();
                }
            }
            in.endObject();
            if (date == null) {
                throw new JsonParseException("Expected a timestamp but found a map");
            }
            return date;
        }
    }

    // ---- object -> stored value ----

    static Map<String, Object> encodeDocument(Object data) {
        if (data == null) {
            throw new IllegalArgumentException("Provided data must not be null.");
        }
        Object encoded = encode(data);
        if (!(encoded instanceof Map)) {
            throw new IllegalArgumentException("Invalid data. Data must be a Map<String, Object> or a suitable POJO object, but it was "
                    + data.getClass().getName());
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) encoded;
        return map;
    }

    static Object encode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof FieldValue || value instanceof DocumentReference) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object key = entry.getKey();
                map.put(key instanceof Enum ? ((Enum<?>) key).name() : String.valueOf(key), encode(entry.getValue()));
            }
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object element : (Collection<?>) value) {
                list.add(encode(element));
            }
            return list;
        }
        if (value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            int length = Array.getLength(value);
            for (int i = 0; i < length; i++) {
                list.add(encode(Array.get(value, i)));
            }
            return list;
        }
        return fromTree(GSON.toJsonTree(value));
    }

    private static Object fromTree(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            }
            if (primitive.isString()) {
                return primitive.getAsString();
            }
            Number number = primitive.getAsNumber();
            if (number instanceof Integer || number instanceof Long || number instanceof Short || number instanceof Byte) {
                return number.longValue();
            }
            if (number instanceof Double || number instanceof Float) {
                return number.doubleValue();
            }
            String text = number.toString();
            if (text.contains(".") || text.contains("e") || text.contains("E")) {
                return number.doubleValue();
            }
            return number.longValue();
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(fromTree(item));
            }
            return list;
        }
        JsonObject object = element.getAsJsonObject();
        if (object.size() == 1 && object.has(DATE_KEY)) {
            return new Date(object.get(DATE_KEY).getAsLong());
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            map.put(entry.getKey(), fromTree(entry.getValue()));
        }
        return map;
    }

    // ---- stored value -> object ----

    static <T> T toObject(Map<String, Object> data, Class<T> valueType) {
        if (!Map.class.isAssignableFrom(valueType)) {
            try {
                valueType.getDeclaredConstructor();
            } catch (NoSuchMethodException e) {
                throw new RuntimeException("Could not deserialize object. Class " + valueType.getName()
                        + " does not define a no-argument constructor.");
            }
        }
        try {
            return GSON.fromJson(toTree(data), valueType);
        } catch (RuntimeException e) {
            throw new RuntimeException("Could not deserialize object into " + valueType.getName() + ": " + e.getMessage(), e);
        }
    }

    private static JsonElement toTree(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        }
        if (value instanceof String) {
            return new JsonPrimitive((String) value);
        }
        if (value instanceof Date) {
            JsonObject object = new JsonObject();
            object.addProperty(DATE_KEY, ((Date) value).getTime());
            return object;
        }
        if (value instanceof DocumentReference) {
            return new JsonPrimitive(((DocumentReference) value).getPath());
        }
        if (value instanceof List) {
            JsonArray array = new JsonArray();
            for (Object item : (List<?>) value) {
                array.add(toTree(item));
            }
            return array;
        }
        if (value instanceof Map) {
            JsonObject object = new JsonObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                object.add(String.valueOf(entry.getKey()), toTree(entry.getValue()));
            }
            return object;
        }
        return new JsonPrimitive(value.toString());
    }

    // ---- fields ----

    static String[] fieldPath(String field) {
        if (field == null || field.isEmpty() || field.startsWith(".") || field.endsWith(".") || field.contains("..")) {
            throw new IllegalArgumentException("Invalid field path (" + field + "). Paths must not be empty, begin with '.', end with '.', or contain '..'");
        }
        return field.split("\\.");
    }

    static Object getField(Map<String, Object> data, String field) {
        Object current = data;
        for (String segment : fieldPath(field)) {
            if (!(current instanceof Map) || !((Map<?, ?>) current).containsKey(segment)) {
                return MISSING;
            }
            current = ((Map<?, ?>) current).get(segment);
        }
        return current;
    }

    /** A copy of data with the value at path replaced (FieldValues resolved against the old value). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> withField(Map<String, Object> data, String[] path, int index, Object value) {
        Map<String, Object> copy = data == null ? new LinkedHashMap<>() : new LinkedHashMap<>(data);
        String key = path[index];
        Object old = copy.containsKey(key) ? copy.get(key) : MISSING;
        if (index == path.length - 1) {
            Object resolved = resolve(value, old);
            if (resolved == MISSING) {
                copy.remove(key);
            } else {
                copy.put(key, resolved);
            }
        } else {
            copy.put(key, withField(old instanceof Map ? (Map<String, Object>) old : null, path, index + 1, value));
        }
        return copy;
    }

    /** Merges data into old field by field (nested maps merged, not replaced). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> merge(Map<String, Object> old, Map<String, Object> data) {
        Map<String, Object> result = old == null ? new LinkedHashMap<>() : new LinkedHashMap<>(old);
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Object previous = result.containsKey(entry.getKey()) ? result.get(entry.getKey()) : MISSING;
            Object value = entry.getValue();
            Object merged;
            if (value instanceof Map) {
                merged = merge(previous instanceof Map ? (Map<String, Object>) previous : null, (Map<String, Object>) value);
            } else {
                merged = resolve(value, previous);
            }
            if (merged == MISSING) {
                result.remove(entry.getKey());
            } else {
                result.put(entry.getKey(), merged);
            }
        }
        return result;
    }

    /** Replaces FieldValues by what they stand for; MISSING means "remove the field". */
    @SuppressWarnings("unchecked")
    static Object resolve(Object value, Object previous) {
        if (value instanceof FieldValue) {
            return ((FieldValue) value).apply(previous);
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                Object resolved = resolve(entry.getValue(), MISSING);
                if (resolved != MISSING) {
                    map.put(entry.getKey(), resolved);
                }
            }
            return map;
        }
        return value;
    }

    static void checkNoDelete(Object value) {
        if (value instanceof FieldValue && ((FieldValue) value).isDelete()) {
            throw new IllegalArgumentException("FieldValue.delete() can only be used with update() and set() with SetOptions.merge()");
        }
        if (value instanceof Map) {
            for (Object item : ((Map<?, ?>) value).values()) {
                checkNoDelete(item);
            }
        }
    }

    // ---- ordering ----

    private static int typeOrder(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof Date) return 3;
        if (value instanceof String) return 4;
        if (value instanceof DocumentReference) return 5;
        if (value instanceof List) return 6;
        if (value instanceof Map) return 7;
        return 8;
    }

    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        int ta = typeOrder(a);
        int tb = typeOrder(b);
        if (ta != tb) {
            return Integer.compare(ta, tb);
        }
        switch (ta) {
            case 1:
                return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                if (a instanceof Long && b instanceof Long) {
                    return Long.compare((Long) a, (Long) b);
                }
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3:
                return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
            case 4:
                return ((String) a).compareTo((String) b);
            case 5:
                return ((DocumentReference) a).getPath().compareTo(((DocumentReference) b).getPath());
            case 6: {
                List<Object> la = (List<Object>) a;
                List<Object> lb = (List<Object>) b;
                for (int i = 0; i < Math.min(la.size(), lb.size()); i++) {
                    int c = compare(la.get(i), lb.get(i));
                    if (c != 0) return c;
                }
                return Integer.compare(la.size(), lb.size());
            }
            case 7: {
                Iterator<Map.Entry<String, Object>> ia = new TreeMap<>((Map<String, Object>) a).entrySet().iterator();
                Iterator<Map.Entry<String, Object>> ib = new TreeMap<>((Map<String, Object>) b).entrySet().iterator();
                while (ia.hasNext() && ib.hasNext()) {
                    Map.Entry<String, Object> ea = ia.next();
                    Map.Entry<String, Object> eb = ib.next();
                    int c = ea.getKey().compareTo(eb.getKey());
                    if (c == 0) c = compare(ea.getValue(), eb.getValue());
                    if (c != 0) return c;
                }
                return Boolean.compare(ia.hasNext(), ib.hasNext());
            }
            default:
                return 0;
        }
    }

    static boolean sameValue(Object a, Object b) {
        return typeOrder(a) == typeOrder(b) && compare(a, b) == 0;
    }
}
