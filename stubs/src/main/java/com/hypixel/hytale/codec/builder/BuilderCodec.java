/* Stand-in for the game server's API, written from the plugin's calls; the real server is not rebuilt here. */
package com.hypixel.hytale.codec.builder;

import com.hypixel.hytale.codec.KeyedCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

/** Decodes an event's key/value pairs into a new object, one field per key; a missing key leaves its field alone. */
public class BuilderCodec<T> {
    private final Supplier<T> constructor;
    private final List<BiConsumer<T, Map<String, String>>> fields;

    private BuilderCodec(Supplier<T> constructor, List<BiConsumer<T, Map<String, String>>> fields) {
        this.constructor = constructor;
        this.fields = fields;
    }

    public static <T> Builder<T> builder(Class<T> type, Supplier<T> constructor) {
        return new Builder<>(constructor);
    }

    public T decode(Map<String, String> data) {
        T object = constructor.get();
        fields.forEach(field -> field.accept(object, data));
        return object;
    }

    public static class Builder<T> {
        private final Supplier<T> constructor;
        private final List<BiConsumer<T, Map<String, String>>> fields = new ArrayList<>();

        Builder(Supplier<T> constructor) {
            this.constructor = constructor;
        }

        public <V> Field<T> append(KeyedCodec<V> codec, BiConsumer<T, V> setter, Function<T, V> getter) {
            fields.add((object, data) -> {
                String raw = data.get(codec.key());
                if (raw != null) setter.accept(object, codec.codec().decode(raw));
            });
            return new Field<>(this);
        }

        public BuilderCodec<T> build() {
            return new BuilderCodec<>(constructor, List.copyOf(fields));
        }
    }

    public static class Field<T> {
        private final Builder<T> builder;

        Field(Builder<T> builder) {
            this.builder = builder;
        }

        public Builder<T> add() {
            return builder;
        }
    }
}
