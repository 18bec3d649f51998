/*
 * Deferred message text. render fetches the subject's translation placeholders on each call and
 * passes them, with the stored language and descriptor, to TranslationService.translate, so
 * placeholders are read at render time rather than at construction.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.messages;

import com.weldatec.reflex.ras.internalapi.assessment.messages.Subject;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.MessageDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholder;
import com.weldatec.reflex.ras.runtime.service.language.internal.TranslationService;

public class TranslationTemplate {
    private final String language;
    
    private final Subject subject;

    private final MessageDescriptor descriptor;

    public TranslationTemplate(String language, Subject subject, MessageDescriptor descriptor) {
        this.language = language;
        this.subject = subject;
        this.descriptor = descriptor;
    }
    
    public String render() {

        TranslationPlaceholder[] translationPlaceholders = subject.getTranslationPlaceholders();

        return TranslationService.translate(language, descriptor, translationPlaceholders);
    }
}
