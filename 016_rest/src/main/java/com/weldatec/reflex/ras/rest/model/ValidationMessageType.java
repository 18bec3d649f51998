/*
 * Message severities, each with a JSON id and a numeric severity in which a higher number means
 * more severe. Jackson writes the id and reads it back through valueOfId. The from method maps RAS
 * message types and turns HINT into INFO.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.weldatec.reflex.ras.api.assessment.message.Message;

public enum ValidationMessageType {

    ERROR( "error",     2 ),
    WARNING( "warning", 1 ),
    INFO( "info",       0 );


    @JsonCreator
    private static ValidationMessageType valueOfId( String id ) {
        // Exact, case-sensitive match on the id: "warning" gives WARNING, while "Warning" throws.
        for ( ValidationMessageType value : values() ) {
            if ( value.id.equals( id ) ) {
                return value;
            }
        }

        throw new IllegalArgumentException( "No validation message type with the specified ID exists: " + id );
    }


    private final String id;
    private final int severity;


    ValidationMessageType( String id, int severity ) {
        this.id = id;
        this.severity = severity;
    }

    @JsonValue
    public String getId() {
        return id;
    }


    public int getSeverity() {
        return severity;
    }


    public static ValidationMessageType from( Message.Type rasMessageType ) {
        // Null is rejected up front, since switching on a null enum would throw a
        // NullPointerException.
        if ( rasMessageType == null ) {
            throw new IllegalArgumentException( "The RAS message type may not be null" );
        }

        switch ( rasMessageType ) {
            case ERROR:
                return ERROR;
            case WARNING:
                return WARNING;
            case HINT:
                return INFO;
            // Any other RAS type throws.
            default:
                throw new IllegalArgumentException( String.format( "No enum constant for RAS message type %s", rasMessageType ));
        }
    }

}
