/*
 * Holds one validation message: its type, key, top-level subject, optional member path and nested
 * real subject, a propagation flag, and a text template. Type, key and subject must be non-null,
 * while the other fields may be null. Equality, hashing and toString use every field except the
 * text template. The label is rendered from the template each time it is requested rather than
 * stored.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.messages;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.weldatec.reflex.ras.internalapi.assessment.messages.Message;
import com.weldatec.reflex.ras.internalapi.assessment.messages.MessageKey;
import com.weldatec.reflex.ras.internalapi.assessment.messages.Subject;

/**
 * Representation of a message, i.e., a variable that didn't match the configured validation.
 */
public class MessageImpl implements Message {

    private final Type type;

    private final MessageKey messageKey;
    
    private final Subject subject;
    
    /**
     * Subject reached by following member; null when the message concerns the top-level subject
     * directly.
     */
    private final Subject realSubject;
    
    /**
     * Dotted member path as passed to the factory, kept for getMember and equality.
     */
    private final String member;
    
    private final boolean propagated;

    /**
     * Not part of equals or hashCode, so two messages differing only in text compare equal.
     */
    private final TranslationTemplate messageText;

    public MessageImpl(Type type, MessageKey messageKey, TranslationTemplate text, Subject subject, boolean propagated) {
        // No member context: both realSubject and member stay null.
        this(type, messageKey, text, subject, null, null, propagated);
    }

    public MessageImpl(Type type, MessageKey messageKey, TranslationTemplate text, Subject subject, Subject realSubject,
            String member, boolean propagated) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(messageKey);
        Preconditions.checkNotNull(subject);
        this.type = type;
        this.messageKey = messageKey;
        this.messageText = text;
        this.subject = subject;
        this.realSubject = realSubject;
        this.member = member;
        this.propagated = propagated;
    }
    
    /**
     * Same as the no-member constructor with propagated fixed to false.
     */
    public MessageImpl(Type type, MessageKey messageKey, TranslationTemplate messageText, Subject subject) {
        this(type, messageKey, messageText, subject, null, null, false);
    }

    /**
     * Gets the type of the message.
     * 
     * @return {@code  Type}
     */
    @Override
    public Type getType() {
        return type;
    }

    @Override
    public MessageKey getKey() {
        return messageKey;
    }

    @Override
    public Subject getSubject() {
        return subject;
    }
    
    public boolean isPropagated() {
        return propagated;
    }

    @Override
    public int hashCode() {
        // Field set must stay in step with equals; messageText is left out of both.
        return Objects.hashCode(type, messageKey, subject, realSubject, member, propagated);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        MessageImpl other = (MessageImpl) obj;
        return Objects.equal(type, other.type)
                && Objects.equal(messageKey, other.messageKey)
                && Objects.equal(subject, other.subject)
                && Objects.equal(realSubject, other.realSubject)
                && Objects.equal(member, other.member)
                && Objects.equal(propagated, other.propagated);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("type", type)
                .add("messageKey", messageKey)
                .add("subject", subject)
                .add("realSubject", realSubject)
                .add("member", member)
                .add("propagated", propagated)
                .toString();
    }

    @Override
    public Optional<String> getMember() {
        return Optional.fromNullable(member);
    }
    
    public Subject getRealSubject() {
        // Falls back to the top-level subject so callers always get a non-null subject.
        return realSubject != null ? realSubject : subject;
    }

    @Override
    public String getLabel() {
        // Re-renders through the template on every call, using the subject's placeholders at that
        // moment.
        return messageText.render();
    }
}
