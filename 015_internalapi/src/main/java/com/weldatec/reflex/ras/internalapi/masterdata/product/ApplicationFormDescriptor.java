/*
 * Pairs a named descriptor with the question scenarios a user may work through and the form group
 * that groups the form, storing both references as given with no null check or copy. hashCode and
 * equals combine the parent's result with these two fields, treating two null values of a field as
 * equal.
 */
package com.weldatec.reflex.ras.internalapi.masterdata.product;

import com.weldatec.reflex.ras.internalapi.masterdata.AbstractModelDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.application.QuestionScenarioDescriptor;

import java.util.List;

/**
 * A specification of the ways, the user may interact with the application.
 */
public class ApplicationFormDescriptor extends AbstractModelDescriptor {

	private static final long serialVersionUID = 1L;

	private final List<QuestionScenarioDescriptor> questionScenarios;

	private final FormGroupDescriptor formGroup;

	public ApplicationFormDescriptor(String name, List<QuestionScenarioDescriptor> questionScenarios, FormGroupDescriptor formGroup) {
		super(name);
		// Keeps the caller's list reference, so later changes to that list show through
		// getQuestionScenarios and alter equals and hashCode.
		this.questionScenarios = questionScenarios;
		this.formGroup = formGroup;
	}

	public List<QuestionScenarioDescriptor> getQuestionScenarios() {
		return questionScenarios;
	}

	public FormGroupDescriptor getFormGroup() {
		return formGroup;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Folds each field into the parent hash with multiplier 31, a null field adding 0; with
		// parent hash h this yields (h*31+formGroupHash)*31+scenariosHash.
		result = prime * result + ((formGroup == null) ? 0 : formGroup.hashCode());
		result = prime * result + ((questionScenarios == null) ? 0 : questionScenarios.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		ApplicationFormDescriptor other = (ApplicationFormDescriptor) obj;
		// Null-safe comparison: both null counts as a match, only one null is a mismatch,
		// otherwise the field's own equals decides.
		if (formGroup == null) {
			if (other.formGroup != null)
				return false;
		} else if (!formGroup.equals(other.formGroup))
			return false;
		if (questionScenarios == null) {
			if (other.questionScenarios != null)
				return false;
		} else if (!questionScenarios.equals(other.questionScenarios))
			return false;
		return true;
	}

}
