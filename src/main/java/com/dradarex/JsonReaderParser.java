/*
 * Singleton JsonValueReader that hands an Android JsonReader to JsonParser.parse. Any throwable
 * from the parse, checked or not, escapes unchanged through rethrow. Callers therefore see the
 * original exception type, even though readJson declares none.
 */
package com.dradarex;

import android.util.JsonReader;

final class JsonReaderParser implements JsonParser.JsonValueReader {
    private static final JsonReaderParser INSTANCE = new JsonReaderParser();

    private JsonReaderParser() {
    }

    public static JsonParser.JsonValueReader getInstance() {
        return INSTANCE;
    }

    @Override // com.dradarex.JsonParser.JsonValueReader
    public Object readJson(JsonReader reader) {
        try {
            return JsonParser.parse(reader);
        } catch (Throwable thrown) {
            // rethrow never returns; the throw keyword here only satisfies the compiler's return
            // check.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable unchanged, without declaring checked exceptions.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
