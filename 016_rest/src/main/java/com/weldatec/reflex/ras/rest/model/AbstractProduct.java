/*
 * Base model for a product sent over REST: an id, an optional caption, constraints, namespaced
 * metadata from its parent, and a list of validation messages. Jackson binds the fields directly,
 * as in the parent, so the getters and setters serve Java callers. Messages sit in one private
 * list that callers read only through views or copies and change only through addMessage,
 * setMessages and resetMessages. The nested Predicates class offers one shared Guava predicate
 * that tests whether a product carries any message of type ERROR.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
                creatorVisibility = JsonAutoDetect.Visibility.NONE,
                getterVisibility = JsonAutoDetect.Visibility.NONE,
                isGetterVisibility = JsonAutoDetect.Visibility.NONE,
                setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class AbstractProduct extends AbstractMetadataContainingModelObject implements Identifiable, Validated {

    /**
     * There is no setter for id; it is filled by Jackson from the JSON field or by subclasses
     * through the protected field.
     */
    @JsonPropertyDescription("The id reference of the product.")
    @JsonProperty(value = "id")
    protected String id;

    /** Additional translated caption of the product. */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonPropertyDescription("The translated name of the product.")
    @JsonProperty(value = "caption")
    protected String caption;

    /**
     * Additional constraints.
     */
    @JsonPropertyDescription("The constraints of the product.")
    @JsonProperty(value = "constraints")
    protected ProductConstraints productConstraints;

    /**
     * Final and never reassigned, so setMessages and resetMessages change its content in place
     * rather than swapping the list.
     */
    @JsonPropertyDescription("The validation messages for this product.")
    @JsonProperty(value = "messages")
    private final List<ValidationMessage> messages = new ArrayList<>();

    @Override
    public final String getId() {
        return id;
    }

    public final String getCaption() {
        return caption;
    }

    public final ProductConstraints getProductConstraints() {
        return productConstraints;
    }

    public final void setProductConstraints(final ProductConstraints productConstraints) {
        this.productConstraints = productConstraints;
    }

    @Override
    public final List<ValidationMessage> getMessages() {
        // A read-only view, so later additions show through it, but callers cannot change the list
        // through it.
        return Collections.unmodifiableList(messages);
    }

    @Override
    public List<ValidationMessage> getMessages(final ValidationMessageType type) {
        // Builds a new list of only the messages whose type equals the argument, in their original
        // order; with no match it is empty, not null.
        List<ValidationMessage> filteredMessages = new ArrayList<>();
        for (ValidationMessage message : messages) {
            if (message.getType() == type) {
                filteredMessages.add(message);
            }
        }
        return filteredMessages;
    }

    public final void addMessage(final ValidationMessage message) {
        messages.add(message);
    }

    public final void setMessages(final List<ValidationMessage> messages) {
        // Clears first, so a null argument leaves the product with no messages instead of keeping
        // the old ones.
        resetMessages();
        if (messages != null) {
            this.messages.addAll(messages);
        }
    }

    public final List<ValidationMessage> resetMessages() {
        // The copy is taken before clearing so that the caller receives the messages that were
        // removed.
        final List<ValidationMessage> removedMessages = new ArrayList<>(messages);
        messages.clear();
        return removedMessages;
    }

    public final void setCaption(final String caption) {
        this.caption = caption;
    }

    /**
     * Collection of all available predicate of abstract product.
     */
    public static final class Predicates {

        private static final Predicate<AbstractProduct> hasValidationError = new HasValidationErrorPredicate();

        public static Predicate<AbstractProduct> hasValidationError() {
            return hasValidationError;
        }

        public static final class HasValidationErrorPredicate implements Predicate<AbstractProduct> {

            @Override
            public boolean apply(final AbstractProduct abstractProduct) {
                // Stops at the first ERROR; an empty list, or one holding only other types, yields
                // false.
                for (ValidationMessage validationMessage : abstractProduct.getMessages()) {
                    if (validationMessage.getType() == ValidationMessageType.ERROR) {
                        return true;
                    }
                }
                return false;
            }

        }

    }

}
