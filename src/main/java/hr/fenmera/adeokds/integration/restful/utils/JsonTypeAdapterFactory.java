/*
 * Gson factory that wraps whatever adapter Gson would otherwise pick for each type. Writing goes
 * straight to that delegate. Reading first parses the input into a JsonElement tree and then
 * converts that tree through the delegate.
 */
package hr.fenmera.adeokds.integration.restful.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class JsonTypeAdapterFactory implements TypeAdapterFactory {

    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> typeToken) {

        // getDelegateAdapter skips this factory, so the wrapper never ends up delegating to
        // itself.
        final TypeAdapter delegate = gson.getDelegateAdapter(this, typeToken);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);

        // nullSafe makes a JSON null read as null, and makes a null value write as null, without
        // reaching the delegate.
        TypeAdapter<T> adapter = new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {

                JsonElement tree = elementAdapter.read(in);
                return (T) delegate.fromJsonTree(tree);
            }
        }.nullSafe();

        return adapter;
    }
}
