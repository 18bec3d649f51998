/*
 * Immutable message value with a type, key, label, subject and optional context. It is validated
 * on construction, so type, label, a non-empty key and a subject are always present.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.weldatec.reflex.ras.api.assessment.message.Message;

public class MessageImpl implements Message {
  private final Type type;
  private final String messageKey;
  private final Object subject;
  private final String context;
  private final String label;

  public MessageImpl(Type type, String messageKey, String label, Object subject, String context) {
    this.type = Preconditions.checkNotNull(type);
    this.label = Preconditions.checkNotNull(label);

    // An empty key is rejected as well as a null one. This check throws IllegalArgumentException
    // rather than the NullPointerException that checkNotNull throws for type and label.
    if (messageKey == null || messageKey.isEmpty()){
      throw new IllegalArgumentException("The parameter 'messageKey' should not be null or empty");
    }

    if( subject == null){
      throw new IllegalArgumentException("The parameter 'subject' should not be null");
    }

    this.messageKey = messageKey;
    this.subject = subject;
    // Context may be null; getContext then returns an absent Optional.
    this.context = context;
  }

  @Override
  public Type getType() {
    return type;
  }

  @Override
  public String getKey() {
    return messageKey;
  }

  @Override
  public Object getSubject() {
    return subject;
  }

  @Override
  public Optional<String> getContext() {
    return Optional.fromNullable(context);
  }

  @Override
  public String getLabel() {
    return label;
  }

  @Override
  public String getHelpText() {
    // Callers must not rely on help text, because every call throws.
    throw new UnsupportedOperationException("help text not yet supported");
  }

  @Override
  public int hashCode() {
    // Label is left out of hashing and equality, so two messages differing only by label are
    // equal. hashCode and equals use the same four fields to stay consistent.
    return Objects.hashCode(type, messageKey, subject, context);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Requires an exact class match, so an instance of a subclass never equals a plain
    // MessageImpl.
    if (getClass() != obj.getClass()) {
      return false;
    }
    MessageImpl other = (MessageImpl) obj;
    return
        Objects.equal(type, other.type) &&
        Objects.equal(messageKey, other.messageKey) &&
        Objects.equal(subject, other.subject) &&
        Objects.equal(context, other.context);
  }

  @Override
  public String toString() {
    return getLabel();
  }
}
