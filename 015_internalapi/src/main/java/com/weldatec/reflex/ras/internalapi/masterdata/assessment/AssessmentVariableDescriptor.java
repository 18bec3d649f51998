/*
 * Carries the master data for one assessment variable: its data type, behaviour flags, optional
 * search query, the variables it is calculated from, units, allowed values and per-language texts.
 * Four constructors exist. Three of them fill in defaults and funnel into the longest one, which
 * normalises the units, copies the calculation variables and unwraps the default unit. The
 * translation map backs the help, sub and info text lookups. Equality and hashing cover the name
 * and a subset of the fields. Translations, declarative statements, query, prototype, possible
 * values and the two factor flags do not take part.
 */
package com.weldatec.reflex.ras.internalapi.masterdata.assessment;

import com.google.common.base.Optional;
import com.google.common.collect.Multimap;
import com.weldatec.reflex.ras.internalapi.language.DeclarativeStatementTranslations;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.AbstractDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationDescriptor;
import com.weldatec.reflex.ras.internalapi.values.units.Unit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class AssessmentVariableDescriptor extends AbstractAssessmentVariableDescriptor {

    private static final long serialVersionUID = 1L;

    private final AbstractDataTypeDescriptor dataType;

    private final boolean global;

    private final boolean calculated;

    /**
     * Stored as given; it is not derived from the declarative statement multimap.
     */
    private final boolean hasDeclarativeStatements;

    private final boolean prototype;

    /**
     * Null when no default unit was given; getDefaultUnit wraps it back into a Guava Optional.
     */
    private final Unit defaultUnit;
    /**
     * Never null, because the full constructor replaces null or empty input with the immutable
     * empty list.
     */
    private final List<Unit> availableUnits;

    /**
     * May be null, since both constructors without a query parameter pass null here.
     */
    private final SearchAssessmentVariableQuery seachVariableQuery;
    /**
     * A private ArrayList copy, so later changes to the caller's collection do not reach this
     * descriptor.
     */
    private final Collection<CalculationVariable> calculationVariables;

    private final boolean optional;

    private final boolean skipAddingAnswerAsFactor;

    private final Map<String, TranslationDescriptor> availableTranslations;
    /**
     * Taken from DeclarativeStatementTranslations.getMultimap() at construction and returned as
     * the same reference by getDeclarativeStatements.
     */
    private final Multimap<String, DeclarativeStatementDescriptor> declarativeStatementTranslations;

    private final boolean exposeNextUnusedFactor;

    /**
     * Never null; the full constructor enforces this with requireNonNull.
     */
    private final Set<String> possibleValues;

    /**
     * Defaults for the fields this constructor does not take: not optional, no default unit, no
     * units, exposeNextUnusedFactor false and an empty set of possible values.
     */
    public AssessmentVariableDescriptor(final String assessmentVariableName,
	    final AbstractDataTypeDescriptor dataType,
	    final boolean global,
	    final boolean calculated,
	    final boolean hasDeclarativeStatements,
	    final boolean prototype,
	    final SearchAssessmentVariableQuery seachVariableQuery,
	    final Collection<CalculationVariable> calculationVariables,
	    final boolean skipAddingAnswerAsFactor,
	    final Map<String, TranslationDescriptor> availableTranslations,
	    final DeclarativeStatementTranslations declarativeStatementTranslations) {

	this(assessmentVariableName,
		dataType,
		global,
		calculated,
		hasDeclarativeStatements,
		prototype,
		seachVariableQuery,
		calculationVariables,
		false,
		Optional.absent(),
		Collections.emptyList(),
		skipAddingAnswerAsFactor,
		false,
		Collections.emptySet(),
		availableTranslations,
		declarativeStatementTranslations);
    }

    /**
     * Preconditions: calculationVariables, defaultUnit, possibleValues and
     * declarativeStatementTranslations must be non-null. Otherwise a NullPointerException comes
     * from the ArrayList copy, orNull, requireNonNull or getMultimap respectively.
     */
    public AssessmentVariableDescriptor(final String assessmentVariableName,
	    final AbstractDataTypeDescriptor dataType,
	    final boolean global,
	    final boolean calculated,
	    final boolean hasDeclarativeStatements,
	    final boolean prototype,
	    final SearchAssessmentVariableQuery seachVariableQuery,
	    final Collection<CalculationVariable> calculationVariables,
	    final boolean optional,
	    final Optional<Unit> defaultUnit,
	    final List<Unit> availableUnits,
	    final boolean skipAddingAnswerAsFactor,
	    final boolean exposeNextUnusedFactor,
	    final Set<String> possibleValues,
	    final Map<String, TranslationDescriptor> availableTranslations,
	    final DeclarativeStatementTranslations declarativeStatementTranslations) {
	super(assessmentVariableName);
	this.dataType = dataType;
	this.global = global;
	this.calculated = calculated;
	this.hasDeclarativeStatements = hasDeclarativeStatements;
	this.prototype = prototype;
	this.seachVariableQuery = seachVariableQuery;
	this.calculationVariables = new ArrayList<>(calculationVariables);
	this.optional = optional;
	this.skipAddingAnswerAsFactor = skipAddingAnswerAsFactor;
	this.availableTranslations = availableTranslations;
	this.declarativeStatementTranslations = declarativeStatementTranslations.getMultimap();
	this.exposeNextUnusedFactor = exposeNextUnusedFactor;
	this.possibleValues = Objects.requireNonNull(possibleValues);
	this.defaultUnit = defaultUnit.orNull();
	// Example: the constructor with an explicit optional flag passes null units, and an empty list
	// is stored here, so getAvailableUnits never returns null.
	if (availableUnits == null || availableUnits.isEmpty()) {
	    this.availableUnits = Collections.emptyList();
	} else {
	    this.availableUnits = availableUnits;
	}
    }

	/**
	 * Same as the first constructor, but with the search query left null.
	 */
	public AssessmentVariableDescriptor(final String assessmentVariableName,
			final AbstractDataTypeDescriptor dataType,
			final boolean isGlobal,
			final boolean isCalculated,
			final boolean hasDeclarativeStatements,
			final boolean prototype,
			final Collection<CalculationVariable> calculationVariables,
			final boolean skipAddingAnswerAsFactor,
			final Map<String, TranslationDescriptor> availableTranslations,
			final DeclarativeStatementTranslations declarativeStatementTranslations) {
		this(assessmentVariableName,
				dataType,
				isGlobal,
				isCalculated,
				hasDeclarativeStatements,
				prototype,
				null,
				calculationVariables,
				skipAddingAnswerAsFactor,
				availableTranslations,
				declarativeStatementTranslations);
	}

	/**
	 * Takes an explicit optional flag but leaves the query null, has no default unit, and passes
	 * null units, which the full constructor turns into an empty list.
	 */
	public AssessmentVariableDescriptor(final String assessmentVariableName,
			final AbstractDataTypeDescriptor dataType,
			final boolean isGlobal,
			final boolean isCalculated,
			final boolean hasDeclarativeStatements,
			final boolean prototype,
			final Collection<CalculationVariable> calculationVariables,
			final boolean optional,
			final boolean skipAddingAnswerAsFactor,
			final Map<String, TranslationDescriptor> availableTranslations,
			final DeclarativeStatementTranslations declarativeStatementTranslations) {
		this(assessmentVariableName,
			 dataType,
			 isGlobal,
			 isCalculated,
			 hasDeclarativeStatements,
			 prototype,
			 null,
			 calculationVariables,
			 optional,
			 Optional.absent(),
			 null,
			 skipAddingAnswerAsFactor,
			 false,
			 Collections.emptySet(),
			 availableTranslations,
			 declarativeStatementTranslations);
	}

    public AbstractDataTypeDescriptor getDataType() {
	return dataType;
    }

    public boolean isGlobal() {
	return global;
    }

    public boolean isCalculated() {
	return calculated;
    }

    public boolean hasDeclarativeStatements() {
	return hasDeclarativeStatements;
    }

    public boolean isPrototype() {
	return prototype;
    }

    public SearchAssessmentVariableQuery getSeachVariableQuery() {
	return seachVariableQuery;
    }

    /**
     * A read-only view over the internal copy; it still reflects the copy rather than a snapshot
     * of it.
     */
    public Collection<CalculationVariable> getCalculationVariables() {
	return Collections.unmodifiableCollection(calculationVariables);
    }

	/**
	 * Hashes the name plus the fields equals compares, so the fields left out of equality never
	 * change the hash.
	 */
	@Override
	public int hashCode() {
		int result =  Objects.hash(
				getName(),
				availableUnits,
				calculated,
				calculationVariables,
				dataType,
				defaultUnit,
				global,
				hasDeclarativeStatements,
				optional
		);
		return result;
	}

	/**
	 * The base-class equals runs first, then the concrete class must match exactly. After that it
	 * compares units, the calculated flag, calculation variables, data type, default unit, the
	 * global flag, the declarative flag and the optional flag.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if(!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		AssessmentVariableDescriptor other = (AssessmentVariableDescriptor) obj;
		if (availableUnits == null) {
			if (other.availableUnits != null)
				return false;
		} else if (!availableUnits.equals(other.availableUnits))
			return false;
		if (calculated != other.calculated)
			return false;
		// Both sides are ArrayList copies, so List equality applies and the order of calculation
		// variables matters.
		if (calculationVariables != null) {
			if (!calculationVariables.equals(other.calculationVariables))
				return false;
		} else if (other.calculationVariables != null)
			return false;
		if (dataType != null) {
			if (!dataType.equals(other.dataType))
				return false;
		} else if (other.dataType != null)
			return false;
		// Default units match only when both refer to the same Unit instance or both are null.
		if (defaultUnit != other.defaultUnit)
			return false;
		if (global != other.global)
			return false;
		if (hasDeclarativeStatements != other.hasDeclarativeStatements)
			return false;
		if (optional != other.optional)
			return false;
		return true;
	}

	public boolean isOptional() {
	return optional;
    }

    public Optional<Unit> getDefaultUnit() {
	return Optional.fromNullable(defaultUnit);
    }

    /**
     * Returns the stored list itself, which may be the list the caller passed in.
     */
    public List<Unit> getAvailableUnits() {
	return availableUnits;
    }

    public boolean isSkipAddingAnswerAsFactor() {
	return skipAddingAnswerAsFactor;
    }

    @Override
    public Map<String, TranslationDescriptor> getTranslations() {
	return availableTranslations;
    }

    /**
     * Prototype variables have no default translation and yield null; all others fall back to the
     * variable name.
     */
    @Override
    public String getDefaultTranslation() {
	return !prototype ? this.getName() : null;
    }

    /**
     * Returns null when the map has no entry for the language; the same lookup backs getSubText
     * and getInfoText, and each of them needs a non-null translation map.
     */
    public String getHelpText(final String language) {
	final TranslationDescriptor translation = availableTranslations.get(language);
	if (translation == null) {
	    return null;
	}
	return translation.getHelpText();
    }

    public String getSubText(final String language) {
	final TranslationDescriptor translation = availableTranslations.get(language);
	if (translation == null) {
	    return null;
	}
	return translation.getSubText();
    }

    public String getInfoText(final String language) {
	final TranslationDescriptor translation = availableTranslations.get(language);
	if (translation == null) {
	    return null;
	}
	return translation.getInfoText();
    }

    /**
     * Returns the stored multimap itself, not a copy.
     */
    public Multimap<String, DeclarativeStatementDescriptor> getDeclarativeStatements() {
	return declarativeStatementTranslations;
    }

    public boolean exposeNextUnusedFactor() {
	return exposeNextUnusedFactor;
    }

    public Set<String> getPossibleValues() {
	return possibleValues;
    }
}
