package com.weldatec.reflex.ras.internalapi.masterdata.product;

import com.weldatec.reflex.ras.internalapi.masterdata.AbstractModelDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentVariableDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.LiteralDescriptor;

import java.util.Objects;

/**
 * Fixed value of a product or cover, typed by the assessment variable it sets.
 */
public class ProductAttributeDescriptor extends AbstractModelDescriptor {

	private static final long serialVersionUID = 1L;
	private final AssessmentVariableDescriptor assessmentVariable;
	private final LiteralDescriptor value;

	public ProductAttributeDescriptor(String productAttributeName, AssessmentVariableDescriptor assessmentVariable, LiteralDescriptor value) {
		super(productAttributeName);
		this.assessmentVariable = assessmentVariable;
		this.value = value;
	}

	public AssessmentVariableDescriptor getAssessmentVariable() {
		return assessmentVariable;
	}

	public LiteralDescriptor getValue() {
		return value;
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), assessmentVariable, value);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		ProductAttributeDescriptor other = (ProductAttributeDescriptor) obj;
		return super.equals(obj) && Objects.equals(assessmentVariable, other.assessmentVariable) && Objects.equals(value, other.value);
	}
}
