/*
 * Adapts a Jackson ObjectMapper to Hazelcast's byte-array serializer contract, so values of one
 * class are stored as the mapper's encoded bytes under a fixed type id.
 */
package com.weldatec.reflex.cep.storage.hazelcast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.hazelcast.nio.serialization.ByteArraySerializer;

import java.io.IOException;

class CustomSmileSerializer<T> implements ByteArraySerializer<T> {
    private final Class<T> clazz;
    private final ObjectMapper objectMapper;
    private final int typeId;

    CustomSmileSerializer(Class<T> clazz, ObjectMapper objectMapper, int typeId) {
        this.clazz = clazz;
        this.objectMapper = objectMapper;
        this.typeId = typeId;
    }

    @Override
    public int getTypeId() {
        return typeId;
    }

    @Override
    public void destroy() {
    }

    @Override
    public byte[] write(T object) throws IOException {
        // The output format is whatever the mapper's factory produces. HazelcastInstanceFactory
        // passes in a Smile-backed mapper, so stored entries are binary Smile.
        return objectMapper.writeValueAsBytes(object);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T read(byte[] buffer) throws IOException {
        return objectMapper.readValue(buffer, clazz);
    }
}
