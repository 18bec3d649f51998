/*
 * Answers whether a given type of risk is currently selected.
 */
package com.weldatec.reflex.ras.internalapi.assessment;

public interface InsuranceProductManager {

	boolean isSelected(String typeOfRisk);

}
