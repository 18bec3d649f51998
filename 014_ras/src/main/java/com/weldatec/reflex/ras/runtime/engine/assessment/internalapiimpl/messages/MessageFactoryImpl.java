/*
 * Builds validation messages for subjects, pairing each with a message key, the optional member
 * path it concerns and a deferred text template. Text is chosen by trying a key prefixed with the
 * subject's name, then the bare key, and finally an empty descriptor built from the bare key, so a
 * message is produced even with no knowledge-base entry. getRealSubject walks a dotted member path
 * through struct and list variables to the nested subject the message is actually about. The
 * language given at construction is passed into every template.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.messages;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.weldatec.reflex.ras.internalapi.assessment.messages.Message;
import com.weldatec.reflex.ras.internalapi.assessment.messages.MessageFactory;
import com.weldatec.reflex.ras.internalapi.assessment.messages.MessageKey;
import com.weldatec.reflex.ras.internalapi.assessment.messages.Subject;
import com.weldatec.reflex.ras.internalapi.assessment.variable.ListVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.StructVariable;
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.MessageDescriptor;

import java.util.List;
import java.util.Map;

/**
 * Factory for creating {@link Message} objects.
 */
public class MessageFactoryImpl implements MessageFactory {

    /**
     * Source of message descriptors for both the subject-specific and the generic key lookups.
     */
    private final KnowledgeBaseDescriptor knowledgeBaseDescriptor;
    /**
     * Language code given to every TranslationTemplate this factory creates; rendering happens
     * later, when a message's label is requested.
     */
    private final String language;

    public MessageFactoryImpl(KnowledgeBaseDescriptor knowledgeBaseDescriptor, String language) {
        this.knowledgeBaseDescriptor = knowledgeBaseDescriptor;
        this.language = language;
    }

    public Message createMessage(Message.Type validationType, String validationKey, Subject subject, boolean propagated) {
        TranslationTemplate text = getMessageText(validationKey, subject);
        return new MessageImpl(validationType, new MessageKeyImpl(validationKey), text, subject, propagated);
    }

    private TranslationTemplate getMessageText(String validationKey, Subject subject) {
        // For subject name "person" and key "required", the first lookup is "person/required", so
        // a subject can override the generic text.
        String subjectSpecificKey = subject.getName() + "/" + validationKey;
        MessageDescriptor descriptor = knowledgeBaseDescriptor.getMessageDescriptor(subjectSpecificKey);
        if (descriptor == null) {
            descriptor = knowledgeBaseDescriptor.getMessageDescriptor(validationKey);
        }
        if (descriptor == null) {
            // Last fallback: a descriptor named after the key with an empty translation map, so
            // getMessageText never returns null text.
            descriptor = new MessageDescriptor(validationKey, ImmutableMap.of());
        }
        return new TranslationTemplate(language, subject, descriptor);
    }

    /**
     * Text is resolved against the top-level subject, while the member path is resolved separately
     * into the real subject stored on the message.
     */
    public Message createMessage(Message.Type validationType, String validationKey, Subject subject, String member, boolean propagated) {
        TranslationTemplate text = getMessageText(validationKey, subject);
        return new MessageImpl(validationType, new MessageKeyImpl(validationKey), text, subject,
                getRealSubject(subject, member), member, propagated);
    }

    /**
     * The key combines a subject key with a message key, but text lookup uses only the message
     * key. No member is involved, so the real subject is left unset.
     */
    public Message createMessage(Message.Type validationType, String validationSubjectKey, String validationMessageKey, Subject source,
            boolean propagated) {
        TranslationTemplate text = getMessageText(validationMessageKey, source);
        return new MessageImpl(validationType, new MessageKeyImpl(validationSubjectKey, validationMessageKey), text, source,
                propagated);
    }

    public Message createMessage(Message.Type validationType, String validationKey, String subKey, Subject subject, String member, boolean propagated) {
        Subject realSubject = getRealSubject(subject, member);
        // Unlike the other overloads, the text here is looked up under the sub key and resolved
        // against the member, not the top-level subject, so subject-specific overrides match the
        // member's name. When the member is absent, the top-level subject is used instead.
        TranslationTemplate text = getMessageText(subKey, realSubject != null ? realSubject : subject);
        return new MessageImpl(validationType, new MessageKeyImpl(validationKey, subKey), text, subject, realSubject, member, propagated);
    }

    /**
     * Only the key's main key selects the text; any sub key is kept on the message but does not
     * affect the lookup.
     */
    public Message createMessage(Message.Type validationType, MessageKey key, Subject subject, String member,
            boolean propagated) {
        TranslationTemplate text = getMessageText(key.getMainKey(), subject);

        return new MessageImpl(validationType, key, text, subject, getRealSubject(subject, member), member, propagated);
    }

    /**
     * Returns mainSubject unchanged when memberContext is null. For "address.[0]" it looks up
     * "address" in the struct's map, then takes element 0 of that list. A missing struct member
     * yields null, which makes the next segment fail its state check or becomes the result if it
     * is the last segment.
     */
    private Subject getRealSubject(Subject mainSubject, String memberContext) {
        Subject memberVariable = mainSubject;
        if (memberContext != null) {
            for (String member : memberContext.split("\\.")) {
                // The whole segment must be a bracketed index such as "[3]". A segment like
                // "items[3]" is treated as a struct member name.
                if (member.matches("\\[[0-9]+\\]")) {
                    Preconditions.checkState(memberVariable instanceof ListVariable, "Member '%s' is unknown: '%s' is not a list variable",
                            member, memberVariable);
                    String indexText = member.substring(1, member.indexOf(']'));
                    int index = Integer.parseInt(indexText);
                    // List.get throws IndexOutOfBoundsException for an index beyond the list, and
                    // the cast fails if the element is not a Subject.
                    memberVariable = (Subject) ((List<?>) ((ListVariable) memberVariable).getValue()).get(index);
                } else {
                    Preconditions.checkState(memberVariable instanceof StructVariable, "Member '%s' is unknown: '%s' is not a struct variable",
                            member, memberVariable);
                    memberVariable = (Subject) ((Map<?, ?>) ((StructVariable) memberVariable).getValue()).get(member);
                }
            }
        }
        return memberVariable;
    }
}
