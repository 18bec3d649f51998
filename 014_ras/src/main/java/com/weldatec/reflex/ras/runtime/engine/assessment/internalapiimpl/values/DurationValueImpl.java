/*
 * Immutable pair of a signed amount and a unit. DateValueImpl.add and subtract read both and check
 * the unit against the date's precision.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.values;

import com.weldatec.reflex.ras.internalapi.values.DurationValue;

public class DurationValueImpl implements DurationValue {

	private final Unit unit;
	private final int amount;

	public DurationValueImpl(int amount, Unit unit) {
		this.unit = unit;
		this.amount = amount;
	}

	@Override
	public Unit getUnit() {
		return unit;
	}

	@Override
	public int getAmount() {
		return amount;
	}

}
