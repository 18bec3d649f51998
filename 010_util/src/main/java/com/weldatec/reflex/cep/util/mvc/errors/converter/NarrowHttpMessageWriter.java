/*
 * Adapts Spring's HttpMessageConverter contract to one Java type and a fixed list of media types.
 * canRead answers false and read throws, so Spring only picks a subclass when serializing.
 * canWrite checks type assignability and media type compatibility. write casts the object to the
 * supported type before handing it to the subclass's writeImpl.
 */
package com.weldatec.reflex.cep.util.mvc.errors.converter;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;

/**
 * A subtype of {@link org.springframework.http.converter.HttpMessageConverter} that can only write
 */
public abstract class NarrowHttpMessageWriter<T> implements HttpMessageConverter<T> {
    private final Class<T> supportedType;
   private final List<MediaType> writableMediaTypes;

    public NarrowHttpMessageWriter(Class<T> supportedType, MediaType... writableMediaTypes) {
        this.supportedType = supportedType;
        // Arrays.asList wraps the varargs array as a fixed-size list, and getSupportedMediaTypes
        // hands that list out directly.
        this.writableMediaTypes = Arrays.asList(writableMediaTypes);
    }

    private Optional<MediaType> findFirstCompatible(final MediaType mediaType) {
        return Iterables.tryFind(writableMediaTypes, new Predicate<MediaType>() {
            @Override
            public boolean apply(MediaType input) {
                return input.includes(mediaType);
            }
        });
    }

    @Override
    public boolean canRead(Class<?> clazz, MediaType mediaType) {
        return false;
    }

    @Override
    public boolean canWrite(Class<?> clazz, MediaType mediaType) {
        // A null media type means the caller has no preference, so only the class check applies.
        return supportedType.isAssignableFrom(clazz) && (mediaType == null || findFirstCompatible(mediaType).isPresent());
    }

    @Override
    public List<MediaType> getSupportedMediaTypes() {
        return writableMediaTypes;
    }

    @Override
    public T read(Class<? extends T> clazz, HttpInputMessage inputMessage) throws IOException, HttpMessageNotReadableException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void write(T t, MediaType contentType, HttpOutputMessage outputMessage) throws IOException, HttpMessageNotWritableException {
        writeImpl(supportedType.cast(t), contentType, outputMessage);
    }

    protected abstract void writeImpl(T object, MediaType contentType, HttpOutputMessage outputMessage) throws IOException, HttpMessageNotWritableException;

}
