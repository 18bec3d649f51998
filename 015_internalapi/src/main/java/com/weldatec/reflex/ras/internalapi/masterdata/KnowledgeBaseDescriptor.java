/*
 * Holds the master data of one named knowledge base as in-memory registries, mostly hash maps
 * keyed by each descriptor's name, filled through add and set methods and read back through name
 * lookups and read-only collection views. Most add methods are plain puts where the last
 * descriptor with a given name wins. Assessment factor groups also feed a second index from
 * risk-covered name to factor name to group, and that index rejects a second group for the same
 * pair. getMemberOfVariable resolves dotted paths through structure and list data types, starting
 * from the top-level assessment variables. Equality and hashing compare the inherited state plus a
 * fixed subset of the registries.
 */
package com.weldatec.reflex.ras.internalapi.masterdata;

import com.weldatec.reflex.ras.internalapi.assessment.date.DatePrecision;
import com.weldatec.reflex.ras.internalapi.masterdata.application.LanguageDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.application.QuestionScenarioDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentCategoryDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentFactorDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentFactorGroupDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentFactorGroupRuleDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.AssessmentVariableDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.LabelDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.MessageDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.TagDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.TypeOfRiskCoveredDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.AbstractDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.DateDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.ListDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.NumberDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.SelectionDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.StructureDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.product.ApplicationDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.product.FormGroupDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.product.InsuranceCoverDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.product.InsuranceProductCollectionDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.product.InsuranceProductDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.rating.ResultAttributeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.rating.ResultTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TechnicalDateFormatDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.unit.UnitDescriptor;
import com.weldatec.reflex.ras.internalapi.values.units.Unit;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Serializable through its parent; every registry below is a final field that starts empty and is
 * only ever added to by the methods in this class.
 */
public class KnowledgeBaseDescriptor extends AbstractModelDescriptor {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The three data type registries are keyed by descriptor name and read only through their
	 * single-name getters, which return null for unknown ids.
	 */
	private final Map<String, NumberDataTypeDescriptor> numberDatatypes       = new HashMap<>();
	private final Map<String, DateDataTypeDescriptor> dateDataTypes           = new HashMap<>();
	private final Map<String, SelectionDataTypeDescriptor> selectionDataTypes = new HashMap<>();

	private final Map<String, LanguageDescriptor> languages                      = new HashMap<>();
	private final Map<String, QuestionScenarioDescriptor> questionScenarios      = new HashMap<>();
	private final Map<String, AssessmentVariableDescriptor> assessmentVariables  = new HashMap<>();
	private final Map<String, AssessmentCategoryDescriptor> assessmentCategories = new HashMap<>();
	private final Map<String, AssessmentFactorDescriptor> assessmentFactors      = new HashMap<>();
	private final Map<String, TypeOfRiskCoveredDescriptor> typesOfRiskCovered    = new HashMap<>();
	private final Map<String, InsuranceCoverDescriptor> insuranceCovers          = new HashMap<>();
	private final Map<String, InsuranceProductDescriptor> insuranceProducts      = new HashMap<>();
	private final Map<String, InsuranceProductCollectionDescriptor> insuranceProductCollections = new HashMap<>();
	private final Map<String, ResultAttributeDescriptor> resultAttributes        = new HashMap<>();
	private final Map<String, ResultTypeDescriptor> resultTypes                  = new HashMap<>();

	private final Map<String, AssessmentFactorGroupDescriptor> assessmentFactorGroups = new HashMap<>();
	/**
	 * Index from risk-covered name to factor name to the owning group, built only inside
	 * addAssessmentFactorGroup; each inner map holds at most one group per factor.
	 */
	private final Map<String, Map<String, AssessmentFactorGroupDescriptor>> aFGsPerTORCAndFactor = new HashMap<>();
	
	private final Map<String, TagDescriptor> tags = new HashMap<>();
	/**
	 * Applications are kept in insertion order without a key, so adding the same or an equal
	 * descriptor twice keeps both entries.
	 */
	private final Collection<ApplicationDescriptor> applications = new LinkedList<>();
	private final Map<String, UnitDescriptor> units = new HashMap<>();
	private final Map<String, MessageDescriptor> messages = new HashMap<>();
	/**
	 * Keyed by the pair of language and precision, so each combination maps to exactly one format
	 * text; Pair supplies value-based equals and hashCode for the lookup.
	 */
	private final Map<Pair<String, DatePrecision>, String> technicalDateFormat = new HashMap<>();
	private final Map<String, LabelDescriptor> labelDescriptors = new HashMap<>();
	private final Map<String, FormGroupDescriptor> formGroupDescriptors = new HashMap<>();

	public KnowledgeBaseDescriptor(String knowledgeBaseName) {
		super(knowledgeBaseName);
	}

	/**
	 * Like the other single-descriptor add methods, this replaces any earlier entry with the same
	 * name without warning.
	 */
	public void addLanguage(LanguageDescriptor descriptor) {
		this.languages.put(descriptor.getName(), descriptor);
	}

	public void addQuestionScenario(QuestionScenarioDescriptor descriptor) {
		this.questionScenarios.put(descriptor.getName(), descriptor);
	}

	public void addAssessmentVariable(AssessmentVariableDescriptor descriptor) {
		this.assessmentVariables.put(descriptor.getName(), descriptor);
	}

	public void addAssessmentCategory(AssessmentCategoryDescriptor descriptor) {
		this.assessmentCategories.put(descriptor.getName(), descriptor);
	}

	public void addAssessmentFactor(AssessmentFactorDescriptor descriptor) {
		this.assessmentFactors.put(descriptor.getName(), descriptor);
	}

	public void addTypeOfRiskCovered(TypeOfRiskCoveredDescriptor descriptor) {
		this.typesOfRiskCovered.put(descriptor.getName(), descriptor);
	}

	public void addInsuranceCover(InsuranceCoverDescriptor descriptor) {
		this.insuranceCovers.put(descriptor.getName(), descriptor);
	}

	public void addInsuranceProductCollection(InsuranceProductCollectionDescriptor descriptor) {
		this.insuranceProductCollections.put(descriptor.getName(), descriptor);
	}

	public void addInsuranceProduct(InsuranceProductDescriptor descriptor) {
		this.insuranceProducts.put(descriptor.getName(), descriptor);
	}

	public void addResultAttribute(ResultAttributeDescriptor descriptor) {
		this.resultAttributes.put(descriptor.getName(), descriptor);
	}

	public void addResultType(ResultTypeDescriptor descriptor) {
		this.resultTypes.put(descriptor.getName(), descriptor);
	}

	public void addNumberDataType(NumberDataTypeDescriptor descriptor) {
		this.numberDatatypes.put(descriptor.getName(), descriptor);
	}

	public void addDateDataType(DateDataTypeDescriptor descriptor) {
		this.dateDataTypes.put(descriptor.getName(), descriptor);
	}

	public void addSelectionDataType(SelectionDataTypeDescriptor descriptor) {
		this.selectionDataTypes.put(descriptor.getName(), descriptor);
	}

	/**
	 * Registers the group by name, then indexes every pair of a risk covered named in any rule and
	 * a factor of the group. Example: rules naming T1 and T2 and factors F1 and F2 yield four
	 * entries, T1/F1, T1/F2, T2/F1 and T2/F2. The group is put into assessmentFactorGroups before
	 * the index is checked, so when the exception fires it stays registered along with any pairs
	 * indexed before the clash.
	 */
	public void addAssessmentFactorGroup(AssessmentFactorGroupDescriptor group) {
		assessmentFactorGroups.put(group.getName(), group);
		for (AssessmentFactorGroupRuleDescriptor rule : group.getRules()) {
			for (TypeOfRiskCoveredDescriptor torc : rule.getTorcs()) {
				// The inner map for a risk covered is created lazily on its first appearance, so
				// the get calls below never see null.
				if (!aFGsPerTORCAndFactor.containsKey(torc.getName())) {
					aFGsPerTORCAndFactor.put(torc.getName(), new HashMap<>());
				}
				for (AssessmentFactorDescriptor af : group.getAssessmentFactors()) {
					// The check also matches this same group, so two rules of one group naming the
					// same risk covered, or adding a group a second time, throw as well.
					if (aFGsPerTORCAndFactor.get(torc.getName()).containsKey(af.getName())) {
						throw new IllegalStateException(
								"Found multiple AssessmentFactorGroups for identical AssessmentFactor and TypeOfRiskCovered. "
										+ "AssessmentFactor was '" + af.getName() + "'; TypeOfRiskCovered was : '"
										+ torc.getName() + "'");
					} else {
						aFGsPerTORCAndFactor.get(torc.getName()).put(af.getName(), group);
					}
				}
			}
		}
	}

	public void addTag(TagDescriptor tag) {
		this.tags.put(tag.getName(), tag);
	}

	/**
	 * Like the getters below, this returns a read-only view backed by the live map, so descriptors
	 * added later appear in it and callers cannot change the registry through it.
	 */
	public Collection<InsuranceProductCollectionDescriptor> getInsuranceProductCollections() {
		return Collections.unmodifiableCollection(insuranceProductCollections.values());
	}

	public Collection<AssessmentCategoryDescriptor> getAssessmentCategories() {
		return Collections.unmodifiableCollection(assessmentCategories.values());
	}

	/**
	 * Returns null rather than throwing when no category has this name; the other single-name
	 * getters in this class behave the same way.
	 */
	public AssessmentCategoryDescriptor getAssessmentCategory(String name) {
		return assessmentCategories.get(name);
	}

	public Collection<LanguageDescriptor> getLanguages() {
		return Collections.unmodifiableCollection(languages.values());
	}

	public Collection<QuestionScenarioDescriptor> getQuestionScenarios() {
		return Collections.unmodifiableCollection(questionScenarios.values());
	}

	public Collection<AssessmentFactorDescriptor> getAssessmentFactors() {
		return Collections.unmodifiableCollection(assessmentFactors.values());
	}

	public Collection<AssessmentVariableDescriptor> getAssessmentVariables() {
		return Collections.unmodifiableCollection(assessmentVariables.values());
	}

	/**
	 * The unmodifiable wrapper still reflects later calls to addAssessmentVariable.
	 */
	public Map<String, AssessmentVariableDescriptor> getAssessmentVariablesAsMap() {
		return Collections.unmodifiableMap(assessmentVariables);
	}

	public Collection<InsuranceCoverDescriptor> getInsuranceCovers() {
		return Collections.unmodifiableCollection(insuranceCovers.values());
	}

	public InsuranceCoverDescriptor getInsuranceCover(String name) {
		return insuranceCovers.get(name);
	}

	public Collection<InsuranceProductDescriptor> getInsuranceProducts() {
		return Collections.unmodifiableCollection(insuranceProducts.values());
	}

	public Collection<ResultAttributeDescriptor> getResultAttributes() {
		return Collections.unmodifiableCollection(resultAttributes.values());
	}

	public Collection<ResultTypeDescriptor> getResultTypes() {
		return Collections.unmodifiableCollection(resultTypes.values());
	}

	public Collection<TypeOfRiskCoveredDescriptor> getTypesOfRiskCovered() {
		return Collections.unmodifiableCollection(typesOfRiskCovered.values());
	}

	public TypeOfRiskCoveredDescriptor getTypeOfRiskCovered(String name) {
		return typesOfRiskCovered.get(name);
	}

	public InsuranceProductDescriptor getInsuranceProduct(String name) {
		return insuranceProducts.get(name);
	}

	public AssessmentFactorGroupDescriptor getAssessmentFactorGroup(String name) {
		return assessmentFactorGroups.get(name);
	}

	/**
	 * Returns null both when the risk covered has no groups at all and when none of its groups
	 * contains the factor.
	 */
	public AssessmentFactorGroupDescriptor getAssessmentFactorGroupForFactorAndTORC(String torcName,
			String assessmentFactorName) {
		if (aFGsPerTORCAndFactor.get(torcName) == null) {
			return null;
		} else {
			return aFGsPerTORCAndFactor.get(torcName).get(assessmentFactorName);
		}
	}

	public Collection<AssessmentFactorGroupDescriptor> getAllAssessmentFactorGroups() {
		// Unlike the other collection getters, this hands out the map's own values view without a
		// read-only wrapper, so removing from it also removes groups from assessmentFactorGroups,
		// though not from the per-risk index.
		return assessmentFactorGroups.values();
	}

	@Override
	public int hashCode() {
		// Hashes the inherited state and the same twelve registries that equals compares; tags,
		// units, messages, labels, form groups, data types, applications and date formats take no
		// part, which keeps the two methods consistent.
		return Objects.hash(super.hashCode(), assessmentCategories, assessmentFactors, assessmentVariables,
				insuranceCovers, insuranceProductCollections, insuranceProducts, languages, questionScenarios,
				resultAttributes, resultTypes, typesOfRiskCovered, assessmentFactorGroups);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same runtime class, so an instance of a subclass is never equal to a
		// plain instance.
		if (getClass() != obj.getClass())
			return false;
		KnowledgeBaseDescriptor other = (KnowledgeBaseDescriptor) obj;
		// The inherited state is compared first, and the registry comparisons use Map.equals, so
		// two instances compare equal only when both hold the same names mapped to equal
		// descriptors.
		return super.equals(other) && Objects.equals(assessmentCategories, other.assessmentCategories)
				&& Objects.equals(assessmentFactors, other.assessmentFactors)
				&& Objects.equals(assessmentVariables, other.assessmentVariables)
				&& Objects.equals(insuranceCovers, other.insuranceCovers)
				&& Objects.equals(insuranceProductCollections, other.insuranceProductCollections)
				&& Objects.equals(insuranceProducts, other.insuranceProducts)
				&& Objects.equals(languages, other.languages)
				&& Objects.equals(questionScenarios, other.questionScenarios)
				&& Objects.equals(resultAttributes, other.resultAttributes)
				&& Objects.equals(resultTypes, other.resultTypes)
				&& Objects.equals(typesOfRiskCovered, other.typesOfRiskCovered)
				&& Objects.equals(assessmentFactorGroups, other.assessmentFactorGroups);
	}

	public AssessmentFactorDescriptor getAssessmentFactor(String name) {
		return assessmentFactors.get(name);
	}

	public AssessmentVariableDescriptor getAssessmentVariable(String name) {
		return assessmentVariables.get(name);
	}

	public ResultTypeDescriptor getResultType(String name) {
		return resultTypes.get(name);
	}

	/**
	 * Checks a name key: the parameter is matched against the names the factors were registered
	 * under.
	 */
	public boolean hasAssessmentFactor(String factorId) {
		return assessmentFactors.containsKey(factorId);
	}

	public boolean hasAssessmentVariable(String name) {
		return assessmentVariables.containsKey(name);
	}

	public boolean hasInsuranceProduct(String productId) {
		return insuranceProducts.containsKey(productId);
	}

	public NumberDataTypeDescriptor getNumberDataType(String dataTypeId) {
		return numberDatatypes.get(dataTypeId);
	}

	public DateDataTypeDescriptor getDateDataType(String dataTypeId) {
		return dateDataTypes.get(dataTypeId);
	}

	public SelectionDataTypeDescriptor getSelectionDataType(String dataTypeId) {
		return selectionDataTypes.get(dataTypeId);
	}

	public ResultAttributeDescriptor getResultAttribute(String name) {
		return resultAttributes.get(name);
	}

	public TagDescriptor getTag(String name) {
		return tags.get(name);
	}

	public boolean hasTag(String tagName) {
		return tags.containsKey(tagName);
	}

	public void addApplication(ApplicationDescriptor application) {
		applications.add(application);
	}

	public Collection<ApplicationDescriptor> getApplications() {
		return Collections.unmodifiableCollection(applications);
	}

	/**
	 * Returns null when no format was set for this exact language and precision; no fallback to
	 * another precision or language is tried.
	 */
	public String getTechnicalDateFormat(String language, DatePrecision precision) {
		return technicalDateFormat.get(Pair.of(language, precision));
	}

	public void addUnitDescriptor(UnitDescriptor unitDescriptor) {
		units.put(unitDescriptor.getName(), unitDescriptor);
	}

	/**
	 * Looks up by the unit's name, so any registered descriptor whose name equals unit.getName()
	 * is returned.
	 */
	public UnitDescriptor getUnitDescriptor(Unit unit) {
		return units.get(unit.getName());
	}

	public MessageDescriptor getMessageDescriptor(String messageKey) {
		return messages.get(messageKey);
	}

	/**
	 * Entries are put in iteration order, so if the collection holds two messages with the same
	 * name, the later one replaces the earlier.
	 */
	public void addMessageDescriptors(Collection<MessageDescriptor> messageDescriptors) {
		for (MessageDescriptor m : messageDescriptors) {
			messages.put(m.getName(), m);
		}
	}

	/**
	 * Despite the name, existing formats are not cleared: each entry is added or overwrites the
	 * text for its language and precision pair.
	 */
	public void setTechnicalDateFormatDescriptors(
			Collection<TechnicalDateFormatDescriptor> technicalDateFormatsByLanguage) {
		for (TechnicalDateFormatDescriptor e : technicalDateFormatsByLanguage) {
			this.technicalDateFormat.put(Pair.of(e.getLanguage(), e.getPrecision()), e.getText());
		}
	}

	public void addLabelDescriptor(LabelDescriptor labelDescriptor) {
		this.labelDescriptors.put(labelDescriptor.getName(), labelDescriptor);
	}

	public LabelDescriptor getLabelDescriptor(String name) {
		return labelDescriptors.get(name);
	}

	public void addFormGroupDescriptor(FormGroupDescriptor formGroupDescriptor) {
		this.formGroupDescriptors.put(formGroupDescriptor.getName(), formGroupDescriptor);
	}

	public FormGroupDescriptor getFormGroup(String name) {
		return formGroupDescriptors.get(name);
	}
	
	/**
	 * Resolves a dotted path whose first segment names a top-level assessment variable and whose
	 * later segments each step one level deeper. Example: for "person.items.x.price", person must
	 * be a structure holding items, items is a list whose prototype is taken, with x serving only
	 * as a placeholder, and the prototype must be a structure holding price. A null path or any
	 * unresolvable step gives an empty result.
	 */
	public Optional<AssessmentVariableDescriptor> getMemberOfVariable(String path) {
		if (path == null) {
			return Optional.empty();
		}

		// The dot is escaped because String.split takes a regular expression, in which a bare dot
		// matches any character.
		String[] parts = path.split("\\.");
		AssessmentVariableDescriptor variable = getAssessmentVariable(parts[0]);
		for (int i = 1; i < parts.length; i++) {
			String name = parts[i];
			// Once a step fails, variable stays null and the remaining segments are skipped rather
			// than resolved.
			if (variable != null) {
				AbstractDataTypeDescriptor dataType = variable.getDataType();
				// A list step ignores the segment text and moves to the list's element prototype,
				// so the segment after a list can be any name.
				if (dataType instanceof ListDataTypeDescriptor) {
					variable = ((ListDataTypeDescriptor) dataType).getPrototype();
				} else if (dataType instanceof StructureDataTypeDescriptor) {
					// A structure step looks up the segment among the structure's member variables
					// and yields null for an unknown member.
					variable = ((StructureDataTypeDescriptor) dataType)
							.getAssessmentVariables().get(name);
				} else {
					// Any other data type has no members, so a path that goes past it fails.
					variable = null;
				}
			}
		}
		
		// Wraps the result so that a missing top-level variable and a failed inner step both come
		// back as an empty Optional.
		return Optional.ofNullable(variable);
	}
}
