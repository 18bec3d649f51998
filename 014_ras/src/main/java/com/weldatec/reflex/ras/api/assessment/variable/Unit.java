package com.weldatec.reflex.ras.api.assessment.variable;

import com.weldatec.reflex.ras.api.common.AbstractLabeledIdentifiable;

/**
 * A unit of measurement, identified by its id and optionally translated.
 */
public class Unit extends AbstractLabeledIdentifiable {

    /**
     * Leaves label and help text null.
     */
    public Unit(String id) {
        super(id);
    }

    /**
     * The help text is set after construction, because the base constructor takes only id and
     * label.
     */
    public Unit(String id, String label, String helpText) {
        super(id, label);
        setHelpText(helpText);
    }
}
