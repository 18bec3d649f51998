/*
 * Defines a message exposing a severity of hint, warning or error, plus deprecated subject, key
 * and optional context accessors.
 */
package com.weldatec.reflex.ras.api.assessment.message;

import com.google.common.base.Optional;
import com.weldatec.reflex.ras.api.common.TranslationSupport;

public interface Message extends TranslationSupport {
    @Deprecated
    Object getSubject();

    @Deprecated
    String getKey();

    enum Type {
        HINT, WARNING, ERROR;
    }

    Type getType();

    @Deprecated
    Optional<String> getContext();
}
