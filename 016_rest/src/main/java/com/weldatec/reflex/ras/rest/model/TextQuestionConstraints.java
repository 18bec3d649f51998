/*
 * Optional limits on a text answer: a regular expression, minimum and maximum lengths, and a
 * violation message for each, all written to JSON as plain properties. Getters wrap the nullable
 * fields in Optional, while setters store values as given. restoreMissingStaticDataFrom merges
 * another instance of the same type into this one, filling only fields that are still null, so
 * values already present win.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import java.math.BigDecimal;
import java.util.Optional;

public class TextQuestionConstraints extends QuestionConstraints {

    @SuppressWarnings( "UnusedDeclaration" )
    @JsonPropertyDescription( "A regular expression specifying a valid answer for the text question." )
    @JsonProperty private String pattern;

    @SuppressWarnings( "UnusedDeclaration" )
    @JsonPropertyDescription( "The potential violation message if an answer for the text question would not match the specified pattern." )
    @JsonProperty private String patternViolationMessage;

    /**
     * Lengths are held as BigDecimal, the type TextQuestion.Factory passes in from the RAS
     * constraints.
     */
    @SuppressWarnings( "UnusedDeclaration" )
    @JsonPropertyDescription( "Minimal length of a valid answer for the text question." )
    @JsonProperty private BigDecimal minLength;

    @SuppressWarnings( "UnusedDeclaration" )
    @JsonPropertyDescription( "The potential violation message if an answer for the text question is too short." )
    @JsonProperty private String minLengthViolationMessage;

    @SuppressWarnings( "UnusedDeclaration" )
    @JsonPropertyDescription( "Maximal length of a valid answer for the text question." )
    @JsonProperty private BigDecimal maxLength;

    @SuppressWarnings( "UnusedDeclaration" )
    @JsonPropertyDescription( "The potential violation message if an answer for the text question is too long." )
    @JsonProperty private String maxLengthViolationMessage;


    public Optional< String > getPattern() {
        // Returns an empty Optional when the field was never set or was set to null.
        return Optional.ofNullable( pattern );
    }

    public void setPattern( String pattern ) {
        this.pattern = pattern;
    }

    public Optional< String > getPatternViolationMessage() {
        return Optional.ofNullable( patternViolationMessage );
    }

    public void setPatternViolationMessage( String patternViolationMessage ) {
        this.patternViolationMessage = patternViolationMessage;
    }

    public Optional< BigDecimal > getMaxLength() {
        return Optional.ofNullable( maxLength );
    }

    public void setMaxLength( BigDecimal maxLength ) {
        this.maxLength = maxLength;
    }

    public Optional< String > getMaxLengthViolationMessage() {
        return Optional.ofNullable( maxLengthViolationMessage );
    }

    public void setMaxLengthViolationMessage( String maxLengthViolationMessage ) {
        this.maxLengthViolationMessage = maxLengthViolationMessage;
    }

    public Optional< BigDecimal > getMinLength() {
        return Optional.ofNullable( minLength );
    }

    public void setMinLength( BigDecimal minLength ) {
        this.minLength = minLength;
    }

    public Optional< String > getMinLengthViolationMessage() {
        return Optional.ofNullable( minLengthViolationMessage );
    }

    public void setMinLengthViolationMessage( String minLengthViolationMessage ) {
        this.minLengthViolationMessage = minLengthViolationMessage;
    }


    @Override
    void restoreMissingStaticDataFrom( QuestionConstraints constraints ) {
        // The superclass restores its own fields first.
        super.restoreMissingStaticDataFrom( constraints );

        // The argument must be a TextQuestionConstraints; any other QuestionConstraints subtype
        // fails here with a ClassCastException.
        final TextQuestionConstraints other = ( TextQuestionConstraints ) constraints;
        // Field by field, null means missing. If this has pattern "a+" and no minLength while the
        // other has pattern "b+" and minLength 3, the result keeps "a+" and gains minLength 3.
        // Messages and limits are restored independently, so a message can be filled in while its
        // limit stays empty.
        if ( this.pattern == null ) {
            this.pattern = other.pattern;
        }
        if ( this.patternViolationMessage == null ) {
            this.patternViolationMessage = other.patternViolationMessage;
        }
        if ( this.minLength == null ) {
            this.minLength = other.minLength;
        }
        if ( this.minLengthViolationMessage == null ) {
            this.minLengthViolationMessage = other.minLengthViolationMessage;
        }
        if ( this.maxLength == null ) {
            this.maxLength = other.maxLength;
        }
        if ( this.maxLengthViolationMessage == null ) {
            this.maxLengthViolationMessage = other.maxLengthViolationMessage;
        }
    }

}
