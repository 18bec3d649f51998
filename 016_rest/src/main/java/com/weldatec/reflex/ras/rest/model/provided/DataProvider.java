/*
 * Gives the Source of the data held by a DataMap and its entries.
 */
package com.weldatec.reflex.ras.rest.model.provided;

public interface DataProvider {

	Source getSource();

}
