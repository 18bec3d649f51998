/*
 * Merges, per variable, every Require fact naming it and records the outcome on the variable and
 * on the output risk profile. The constructor groups the Requires by scoped id. handleRequires
 * then resolves each id to its variable through the repository, sets its optional flag, applies
 * constraints and tags, and files it as used, required or next.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internal;

import com.google.common.collect.Iterables;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import com.weldatec.reflex.ras.internalapi.assessment.OutputRiskProfile;
import com.weldatec.reflex.ras.internalapi.assessment.Require;
import com.weldatec.reflex.ras.internalapi.assessment.Requires;
import com.weldatec.reflex.ras.internalapi.assessment.Tag;
import com.weldatec.reflex.ras.internalapi.assessment.variable.StructVariable;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.runtime.engine.assessment.InternalApiRepository;

import java.util.Collection;

public class RequireHandler {

	private final OutputRiskProfile riskProfile;

	private final VariableConstraints constraints;

	/**
	 * A LinkedHashMultimap keeps scoped ids in first-seen order and drops a Require equal to one
	 * already stored under the same id.
	 */
	private final Multimap<String, Require> requires;

	private final InternalApiRepository repo;

	public RequireHandler(InternalApiRepository repo, OutputRiskProfile riskProfile, 
			VariableConstraints constraints,Collection<Require> requires) {

		this.repo = repo;
		this.riskProfile = riskProfile;
		this.constraints = constraints;

		this.requires = LinkedHashMultimap.create();
		for (Require require : requires) {
			this.requires.put(require.getScopedId(), require);
		}
	}

	public void handleRequires() {
		// merges all requires of a variable into its optional flag, constraints and tags

		for (String scopedVariableId : requires.keySet()) {
			Collection<Require> requireFacts = requires.get(scopedVariableId);

			// The first Require stands for the whole group when looking up the variable and
			// applying constraints, since all of them share one scoped id.
			Require varRef = requireFacts.iterator().next();
			Variable<?> variable = repo.getVariable(varRef.getScope(), varRef.getName());

			// Example: for one optional and one non-optional Require the variable is not optional;
			// a single Require that enforces a question is enough to enforce it.
			boolean optional = Iterables.all(requireFacts, Requires.IS_OPTIONAL);
			boolean enforceQuestion = Iterables.any(requireFacts, Requires.ENFORCES_QUESTION);

			// Struct variables keep whatever optional flag they already have.
			if (!(variable instanceof StructVariable)) {
				variable.setOptional(optional);
			}
			// apply constraints after the optional flag is set
			constraints.applyConstraints(variable, varRef);

			for (Require require : requireFacts) {
				for (Tag tag : require.getTags()) {
					variable.assignTag(tag);
				}
			}

			// A set variable is recorded as used, and also as required when a question is
			// enforced; an unset variable is offered as the next one to ask.
			if (variable.isValueSet()) {

				if (enforceQuestion) {
					riskProfile.addRequiredVariable(variable);
				}

				riskProfile.addUsedVariable(variable);
			} else {
				riskProfile.addNextVariable(variable);
			}
		}
	}
}
