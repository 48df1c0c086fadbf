package com.dradarex;

import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads JSON values from a JsonReader into plain Java objects.
 */
final class JsonParser {
    private JsonParser() {
    }

    /**
     * Turns the reader's next JSON value into an object.
     */
    interface JsonValueReader {
        Object readJson(JsonReader reader);
    }

    /**
     * The reader's next value: a Map (in key order) for an object, a List for an array, a String, a
     * Long (or Double when it is not a whole number), a Boolean, or null.
     */
    static Object parse(JsonReader reader) throws IOException {
        switch (reader.peek()) {
            case BEGIN_OBJECT:
                Map<String, Object> object = new LinkedHashMap<>();
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    object.put(name, parse(reader));
                }
                reader.endObject();
                return object;
            case BEGIN_ARRAY:
                List<Object> array = new ArrayList<>();
                reader.beginArray();
                while (reader.hasNext()) {
                    array.add(parse(reader));
                }
                reader.endArray();
                return array;
            case NUMBER:
                String number = reader.nextString();
                try {
                    return Long.parseLong(number);
                } catch (NumberFormatException notWhole) {
                    return Double.parseDouble(number);
                }
            case BOOLEAN:
                return reader.nextBoolean();
            case NULL:
                reader.nextNull();
                return null;
            case STRING:
                return reader.nextString();
            default:
                throw new IllegalStateException("Expected a JSON value but was " + reader.peek());
        }
    }
}
