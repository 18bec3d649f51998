/*
 * Validation message with text and type, plus an isNew flag that tells whether the message already
 * appeared in the preceding assessment. ListFactory converts a collection of RAS messages and
 * marks those equal to a preceding message as not new. It then sorts the list with new messages
 * first and, within each group, by descending severity. Equality and hashing use only text and
 * type, which is what makes the preceding-message lookup work.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.weldatec.reflex.ras.api.assessment.message.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ValidationMessage extends AbstractMetadataContainingModelObject {

    @JsonPropertyDescription( "The text of the message." )
    @JsonProperty( "message" )
    private String text;

    @JsonPropertyDescription( "The type of the message." )
    @JsonProperty( "type" )
    private ValidationMessageType type;


    public static ListFactory from( Collection< Message > rasMessages ) {
        return new ListFactory( rasMessages );
    }


    @SuppressWarnings( "UnusedDeclaration" )
    @JsonPropertyDescription( "A flag indicating if this message has been newly added, compared to the preceding assessment." )
    @JsonProperty( "isNew" )
    private boolean isNew = true;


    public ValidationMessage( String text, ValidationMessageType type ) {
        this.text = text;
        this.type = type;
    }

    /** Do not use this non-public default constructor directly. */
    private ValidationMessage() {/* intentionally blank */}


    public String getText() {
        return text;
    }


    public ValidationMessageType getType() {
        return type;
    }


    public boolean isNew() {
        return isNew;
    }


    public void isNew( boolean isNew ) {
        this.isNew = isNew;
    }


    @Override
    public boolean equals( Object obj ) {
        if ( this == obj ) {
            return true;
        }

        if ( obj == null ) {
            return false;
        }

        if ( getClass() != obj.getClass() ) {
            return false;
        }

        // isNew is not compared, so an old copy and a new copy of the same message are equal.
        ValidationMessage other = ( ValidationMessage ) obj;
        if ( type != other.type ) {
            return false;
        }

        if ( !text.equals( other.text ) ) {
            return false;
        }

        return true;
    }


    @Override
    public int hashCode() {
        int result = text.hashCode();
        // Combines both compared fields with the multiplier 31, keeping hashCode consistent with
        // equals; isNew is left out.
        result = (int) (31l * result + type.hashCode());
        return result;
    }


    @Override
    public String toString() {
        return "[" + type + "] " + text;
    }


// ---------------------------- FACTORY ---------------------------- //

    public static final class ListFactory {

        private static final Comparator< ValidationMessage > ByIsNewAndType = new Comparator< ValidationMessage >() {

            @Override
            public int compare( ValidationMessage message1, ValidationMessage message2 ) {
                // Boolean.compare orders false before true, so negating the result puts true, the
                // new messages, first.
                int result = switchSign( Boolean.compare( message1.isNew(), message2.isNew() ) );
                if ( result == 0 ) {
                    // The same reversal applies to severity, giving ERROR (2) before WARNING (1)
                    // before INFO (0).
                    result = switchSign( Integer.compare( message1.getType().getSeverity(), message2.getType().getSeverity() ) );
                }

                return result;
            }

            private int switchSign( int i ) {
                if ( i == 0 ) {
                    return 0;
                }
                else {
                    return -i;
                }
            }

        };

        private final Collection< Message > rasMessages;
        private final List< ValidationMessage > precedingMessages = new ArrayList<>();

        private ListFactory( Collection< Message > rasMessages ) {
            this.rasMessages = rasMessages;
        }

        /**
         * The entries are copied into this factory, so later changes to the argument have no
         * effect. A null argument adds nothing, and repeated calls accumulate.
         */
        public ListFactory usingPrecedingMessages( List< ValidationMessage > precedingMessages ) {
            if ( precedingMessages != null ) {
                this.precedingMessages.addAll( precedingMessages );
            }

            return this;
        }

        public List< ValidationMessage > createList() {
            List< ValidationMessage > restMessages = new ArrayList<>();
            for ( Message rasMessage : rasMessages ) {
                ValidationMessage message = new ValidationMessage(
                        rasMessage.getLabel(),
                        ValidationMessageType.from( rasMessage.getType() )
                );

                // The lookup uses equals, so a preceding WARNING "Value too high" marks a current
                // WARNING "Value too high" as not new.
                if ( precedingMessages.contains( message ) ) {
                    message.isNew( false );
                }

                restMessages.add( message );
            }

            // Collections.sort is stable, so messages with equal isNew and severity keep the RAS
            // collection order. For example, new INFO, old ERROR and new ERROR sort to new ERROR,
            // new INFO, old ERROR.
            Collections.sort( restMessages, ByIsNewAndType );
            return restMessages;
        }

    }

}
