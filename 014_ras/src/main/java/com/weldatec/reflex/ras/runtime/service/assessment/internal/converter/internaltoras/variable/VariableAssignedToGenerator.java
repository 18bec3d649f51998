package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras.variable;

import com.weldatec.reflex.ras.core.RasCoreProperties;
import com.weldatec.reflex.ras.internalapi.assessment.Tag;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;

import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generates a default value for the {@link com.weldatec.reflex.ras.internalapi.assessment.Tag AssignedTo} tag.
 */
public class VariableAssignedToGenerator {

    /**
     * Resolves the AssignedTo value for a variable. The tag wins, then the calculated-variable
     * default, then the configured default.
     */
    private static final Logger LOG = LoggerFactory.getLogger(VariableAssignedToGenerator.class);

    private static final String PROPERTY_CALCULATED_VARIABLE_ASSIGNED_TO_DEFAULT = "Internal";

    private final String defaultAssignedTo;

    /**
     * The configured default is read once at construction, so later changes to the properties do
     * not affect this instance.
     */
    public VariableAssignedToGenerator(RasCoreProperties rasCoreProperties) {
        Objects.requireNonNull(rasCoreProperties, "RasCoreProperties must not be null");
        defaultAssignedTo = rasCoreProperties.getDefaultAssignedTo();
        LOG.debug("Default AssignedTo is configured to '{}'", defaultAssignedTo);
    }

    /**
     * Get assignedTo value for the specified variable.
     * <p>
     * If the variable already provides an assignedTo tag this value takes priority.
     * For calculated variables without assignedTo tag the value {@link #PROPERTY_CALCULATED_VARIABLE_ASSIGNED_TO_DEFAULT} is returned.
     * Otherwise the default configured in {@link com.weldatec.reflex.ras.core.RasCoreProperties} is used.
     * </p>
     *
     * @return assignedTo value for the specified variable
     */
    public String getAssignedToDefault(final Variable<?> variable) {

        Optional<Tag> assignedTo = findAssignedToTag(variable);
        if (assignedTo.isPresent()) {
            // The cast cannot fail because findAssignedToTag only accepts present String values.
            return (String) assignedTo.get().getValue().get();
        }
        // Calculated variables without a usable tag always get the fixed value and never the
        // configured default.
        if (variable.isCalculated()) {
            return PROPERTY_CALCULATED_VARIABLE_ASSIGNED_TO_DEFAULT;
        }
        return defaultAssignedTo;
    }

    /**
     * Tags with no value or a non-String value are ignored. If several tags match, the first one
     * in the variable's tag order is used.
     */
    private Optional<Tag> findAssignedToTag(Variable<?> variable) {
        return variable.getTags().stream()
                .filter(tag -> tag.getName().equals("AssignedTo")
                        && tag.getValue().isPresent()
                        && (tag.getValue().get() instanceof String))
                .findFirst();
    }

}
