/*
 * Holds a date range as two DateValue bounds, each with its own open or closed boundary type, and
 * gives value equality over all four fields. DateValueImpl.within reads these bounds and types to
 * test membership.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.values;

import com.weldatec.reflex.ras.internalapi.values.DateRangeValue;
import com.weldatec.reflex.ras.internalapi.values.DateValue;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class DateRangeValueImpl implements DateRangeValue {

	private final BoundaryType lowerBoundType;
	private final DateValue lowerBound;
	private final DateValue upperBound;
	private final BoundaryType upperBoundType;

	public DateRangeValueImpl(BoundaryType lowerBoundType, DateValue lowerBound, DateValue upperBound,
			BoundaryType upperBoundType) {
		this.lowerBoundType = lowerBoundType;
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
		this.upperBoundType = upperBoundType;
	}

	@Override
	public DateValue getLowerBound() {
		return lowerBound;
	}

	@Override
	public DateValue getUpperBound() {
		return upperBound;
	}

	@Override
	public BoundaryType getLowerBoundType() {
		return lowerBoundType;
	}

	@Override
	public BoundaryType getUpperBoundType() {
		return upperBoundType;
	}

	@Override
	public int hashCode() {
		// Hashes the same four fields that equals compares, in the same order, so equal ranges
		// hash alike. HashCodeBuilder accepts null fields.
		return new HashCodeBuilder()
				.append(lowerBoundType)
				.append(lowerBound)
				.append(upperBound)
				.append(upperBoundType).hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		// Any DateRangeValue implementation can equal this one when its getters return equal types
		// and bounds. DateValueImpl equality ignores precision, so bounds that differ only in
		// precision still match.
		if (obj instanceof DateRangeValue) {
			final DateRangeValue other = (DateRangeValue) obj;
			return new EqualsBuilder()
					.append(lowerBoundType, other.getLowerBoundType())
					.append(lowerBound, other.getLowerBound())
					.append(upperBound, other.getUpperBound())
					.append(upperBoundType, other.getUpperBoundType()).isEquals();
		} else {
			return false;
		}
	}
}
