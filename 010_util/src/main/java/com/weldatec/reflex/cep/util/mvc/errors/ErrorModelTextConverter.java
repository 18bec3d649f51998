/*
 * HTTP message writer set up for ErrorModel and text/plain. It writes the model's toString text
 * through Spring's string converter. DescriptiveErrorsContext registers it as a bean, which gives
 * error responses a plain-text form as well as JSON.
 */
package com.weldatec.reflex.cep.util.mvc.errors;

import com.weldatec.reflex.cep.util.mvc.errors.converter.NarrowHttpMessageWriter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.bind.annotation.ControllerAdvice;

/**
 * Renders an {@link ErrorModel} as plain text using its toString.
 */
@ControllerAdvice
public class ErrorModelTextConverter extends NarrowHttpMessageWriter<ErrorModel> {

    /**
     * This delegate does the encoding. UTF-8 is its default charset, used when the content type
     * names none.
     */
    private final StringHttpMessageConverter stringHttpMessageConverter = new StringHttpMessageConverter(StandardCharsets.UTF_8);

    public ErrorModelTextConverter() {
        super(ErrorModel.class, MediaType.TEXT_PLAIN);
    }
    @Override
    protected void writeImpl(final ErrorModel o,
                             final MediaType contentType,
                             final HttpOutputMessage outputMessage)
            throws IOException, HttpMessageNotWritableException {

        // For a minimal 404 the output is ErrorModel{message=Not Found, status=404, raw={}}.
        stringHttpMessageConverter.write(o.toString(),
                contentType,
                outputMessage);
    }
}
