package com.weldatec.reflex.ras.internalapi.assessment.variable;

/**
 * Variable which holds only one value that is selected one of all options (in
 * all modes (BO, masks, customer).
 * 
 */
public interface SingleSelectionVariable extends SelectionVariable<String> {

}
