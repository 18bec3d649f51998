/*
 * Measurement unit model with an id, a label and a help text. Factory copies these three values
 * from a single RAS unit. ListFactory maps a list of RAS units by reusing one Factory and
 * rebinding it to each element before create. restoreMissingStaticDataFrom fills this unit's null
 * fields from another unit.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import java.util.ArrayList;
import java.util.List;

public class Unit extends AbstractMetadataContainingModelObject {

    @JsonPropertyDescription( "Unit id" )
    @JsonProperty( "id" )
    private String id;

    /**
     * The label is omitted from JSON when null; id and helpText carry no such rule.
     */
    @JsonInclude( JsonInclude.Include.NON_NULL )
    @JsonPropertyDescription( "Unit label" )
    @JsonProperty( "label" )
    private String label;

    @JsonPropertyDescription( "Unit help text" )
    @JsonProperty( "helpText" )
    private String helpText;


    public static Factory from( com.weldatec.reflex.ras.api.assessment.variable.Unit rasUnit ) {
        return new Factory( rasUnit );
    }

    public static ListFactory from( List< com.weldatec.reflex.ras.api.assessment.variable.Unit > rasUnits ) {
        return new ListFactory( rasUnits );
    }


    @JsonCreator
    public Unit( @JsonProperty( "id" ) String id ) {
        this.id = id;
    }


    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel( String label ) {
        this.label = label;
    }

    public String getHelpText() {
        return helpText;
    }

    public void setHelpText( String helpText ) {
        this.helpText = helpText;
    }


    /**
     * Every null field takes the other unit's value, and non-null fields are kept.
     */
    void restoreMissingStaticDataFrom( Unit other ) {
        if ( this.id == null ) {
            this.id = other.id;
        }

        if ( this.label == null ) {
            this.label = other.label;
        }

        if ( this.helpText == null ) {
            this.helpText = other.helpText;
        }
    }

// ---------------------------- FACTORY ---------------------------- //

    public final static class Factory {

        private com.weldatec.reflex.ras.api.assessment.variable.Unit rasUnit;

        /**
         * Left unbound; ListFactory binds a unit through init before each create.
         */
        private Factory() {}

        private Factory( com.weldatec.reflex.ras.api.assessment.variable.Unit rasUnit ) {
            this.rasUnit = rasUnit;
        }

        private Factory init( com.weldatec.reflex.ras.api.assessment.variable.Unit rasUnit ) {
            this.rasUnit = rasUnit;
            return this;
        }

        public Unit create() {
            // rasUnit must be bound at this point, otherwise create fails with a
            // NullPointerException.
            Unit unit = new Unit( rasUnit.getId() );
            unit.setLabel( rasUnit.getLabel() );
            unit.setHelpText( rasUnit.getHelpText() );

            return unit;
        }

    }


    public final static class ListFactory {

        private final Factory unitFactory = new Factory();
        private final List< com.weldatec.reflex.ras.api.assessment.variable.Unit > rasUnits;

        private ListFactory( List< com.weldatec.reflex.ras.api.assessment.variable.Unit > rasUnits ) {
            // A null list is treated as empty, so createList then returns an empty list.
            if ( rasUnits == null ) {
                this.rasUnits = new ArrayList<>();
            } else {
                this.rasUnits = rasUnits;
            }
        }

        public List< Unit > createList() {
            List< Unit > units = new ArrayList<>();

            for( com.weldatec.reflex.ras.api.assessment.variable.Unit rasUnit : rasUnits ) {
                // The shared factory is rebound for each element, and each call yields a new,
                // separate Unit in source order.
                units.add( unitFactory.init( rasUnit ).create() );
            }

            return units;
        }

    }

}
