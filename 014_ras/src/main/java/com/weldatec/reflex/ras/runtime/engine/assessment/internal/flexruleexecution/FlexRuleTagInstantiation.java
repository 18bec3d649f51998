/*
 * Models one tag assignment that a flex rule makes to an assessment factor, holding the factor id,
 * the tag name and a value normalized to the tag's data type. The Builder checks each part against
 * the knowledge base descriptor as it is set and throws BuilderException on the first problem.
 * build itself checks nothing, so a field whose builder step was never called stays null.
 * Instances are immutable and compare by all three fields.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internal.flexruleexecution;

import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.AbstractDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.AssessmentFactorDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.BooleanDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.ListDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.NumberDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.SelectionDataTypeDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.datatype.StringDataTypeDescriptor;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

/**
 * Represents the instantiation of a tag at an assessment factor within a flex
 * rule.
 * 
 */
public class FlexRuleTagInstantiation {

	private final String factorId;
	private final String tagName;
	private final Object value;

	/**
	 * Private, so instances come only from the Builder.
	 */
	private FlexRuleTagInstantiation(String facorId, String tagName, Object value) {
		this.factorId = facorId;
		this.tagName = tagName;
		this.value = value;
	}
	
	public String getFactorId() {
		return factorId;
	}
	
	public String getTagName() {
		return tagName;
	}
	
	public Object getValue() {
		return value;
	}

	/**
	 * The descriptor passed here is the one every builder step validates against.
	 */
	public static Builder builder(KnowledgeBaseDescriptor kbDescriptor) {
		return new Builder(kbDescriptor);
	}	
	
	public static class BuilderException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public BuilderException(String format) {
			super(format);
		}
	}	
	
	/**
	 * Equality and hash code use factorId, tagName and value together, so the same tag on the same
	 * factor with a different normalized value is a different instantiation.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		FlexRuleTagInstantiation other = (FlexRuleTagInstantiation) obj;
		return Objects.equal(factorId, other.factorId) &&
		       Objects.equal(tagName, other.tagName) &&
		       Objects.equal(value, other.value);
	}
	
	@Override
	public int hashCode() {
		return Objects.hashCode(factorId, tagName, value);
	}
	
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
			.add("factorId", factorId)
			.add("tagName", tagName)
			.add("value", value)
			.toString();
	}

	/**
	 * Call withFactorId, then withTagName, then withValue. withTagName's error text includes the
	 * factor id, and withValue looks up the data type of the tag set by withTagName.
	 */
	public static class Builder {

		private final KnowledgeBaseDescriptor kbDescriptor;
		
		private String factorId;
		private String tagName;
		private Object value;
	
	    public Builder(KnowledgeBaseDescriptor kbDescriptor) {
	    	this.kbDescriptor = kbDescriptor;
	    }
	    
	    public Builder withFactorId(String factorId) {
	        // generateException always throws, so an unknown factor id is never stored.
	        if (!kbDescriptor.hasAssessmentFactor(factorId)) {
	        	generateException(String.format("Cannot assign tag to AssessmentFactor %s: The factor is not known in the KnowledgeBase", factorId));
	        } 
	        
	        this.factorId = factorId;
	    	return this;
	    }
	    
	    /**
	     * Every validation failure goes through here, so this method never returns normally. Code
	     * after a call to it runs only when the check passed.
	     */
	    private void generateException(String format) {
	    	throw new BuilderException(format);
	    }	    
	    
	    public Builder withTagName(String tagName) {
	    	if (!kbDescriptor.hasTag(tagName)) {
	    		generateException(String.format("Cannot assign tag %s to AssessmentFactor %s: The tag is not known in the KnowledgeBase", tagName, factorId));           
	    	}
	        
	    	this.tagName = tagName;
	        return this;
	    }
	    
	    public Builder withValue(Object value) {
	    	// The stored value depends on the tag's data type. Untyped tags take only null,
	    	// booleans and strings are kept as given, numbers are rescaled, selections must match
	    	// an option, and lists of factor ids become one comma-joined string. Any other data
	    	// type is rejected.
	    	AbstractDataTypeDescriptor dataType = kbDescriptor.getTag(tagName).getDataType();
            
            if (dataType == null) {
            	validateNoValue(value);
            	this.value = value;
            } else if (dataType instanceof BooleanDataTypeDescriptor ) {
            	validateBoolean(value);
            	this.value = value;
            } else if (dataType instanceof StringDataTypeDescriptor) {
            	validateString(value);
            	this.value = value;
            } else if (dataType instanceof NumberDataTypeDescriptor) {
            	validateNumber(value);
            	
            	NumberDataTypeDescriptor numberType = (NumberDataTypeDescriptor) dataType;
            	// With a display precision of 2 and HALF_UP rounding, 3.14159 is stored as 3.14
            	// and 2.5 as 2.50. Because BigDecimal equality includes scale, inputs of different
            	// scale with the same rounded amount then compare equal.
            	this.value = ((BigDecimal) value).setScale(numberType.getDisplayPrecision(), numberType.getRoundingMode());
            } else if (dataType instanceof SelectionDataTypeDescriptor) {
            	validateSelection(value, dataType );
            	this.value = value;
            } else if (dataType instanceof ListDataTypeDescriptor) {
            	List<String> factors = validateListOfAssessmentFactor(value, dataType);
            	// For example, the list ["AF1", "AF2"] is stored as "AF1,AF2". An empty list is
            	// stored as an empty string, and duplicates and input order are kept.
            	this.value = Joiner.on(",").join(factors);
            } else {
            	generateException(String.format("Cannot assign tag %s to AssessmentFactor %s: Tags of type %s are not yet supported by FlexRules", tagName, factorId, dataType.getName()));
            }
	        
	        return this;
	    }
		
		/**
		 * A tag without a data type accepts only null as its value.
		 */
		private void validateNoValue(Object value) {
			if (value != null) {
				generateException(String.format("Cannot assign tag %s with value %s to AssessmentFactor %s: The tag is defined without data type and must be assigned without value", tagName, value, factorId));          	
			}			
		}
	    
		private void validateBoolean(Object value) {
			if (value == null) {
				generateException(String.format("Cannot assign tag %s without value to AssessmentFactor %s: The tag must be assigned with a value of type boolean", tagName, factorId));
			} else if (!(value instanceof Boolean)) {
				generateException(String.format("Cannot assign tag %s with value of type %s to AssessmentFactor %s: The tag must be assigned with a value of type boolean", tagName, value.getClass().getCanonicalName(), factorId));
			}			
		}
	    
		private void validateString(Object value) {
			if (value == null) {
				generateException(String.format("Cannot assign tag %s without value to AssessmentFactor %s: The tag must be assigned with a value of type string", tagName, factorId));
			} else if (!(value instanceof String)) {
    			generateException(String.format("Cannot assign tag %s with value of type %s to AssessmentFactor %s: The tag must be assigned with a value of type string", tagName, value.getClass().getCanonicalName(), factorId));
    		}
		}
	    
		private void validateNumber(Object value) {
			if (value == null) {
				generateException(String.format("Cannot assign tag %s without value to AssessmentFactor %s: The tag must be assigned with a value of type number", tagName, factorId));
			} else if (!(value instanceof BigDecimal)) {
				generateException(String.format("Cannot assign tag %s with value of type %s to AssessmentFactor %s: The tag must be assigned with a value of type number", tagName, value.getClass().getCanonicalName(), factorId));
			}
		}
	    
		/**
		 * The option list is joined once up front so every error message can name the valid
		 * options. A value must be a String exactly equal to one of getOptionsAsStrings; a
		 * non-String such as a number is refused as the wrong type.
		 */
		private void validateSelection(Object value, AbstractDataTypeDescriptor dataType) {
			SelectionDataTypeDescriptor selectionType = (SelectionDataTypeDescriptor) dataType;
			String validOptions = Joiner.on(", ").join(selectionType.getOptionsAsStrings());
			
			if (value == null) {
				generateException(String.format("Cannot assign tag %s without value to AssessmentFactor %s: " +
						"The tag is of type %s (singleSelection). Valid options are: %s", tagName, factorId, selectionType.getName(), validOptions)); 
			} else if (!(value instanceof String)) {
    			generateException(String.format("Cannot assign tag %s with value of type %s to AssessmentFactor %s: " +
    					"The tag is of type %s (singleSelection). Valid options are: %s", tagName, value.getClass().getCanonicalName(), factorId, selectionType.getName(), validOptions));
    		} else if (!selectionType.getOptionsAsStrings().contains(value)) {
    			generateException(String.format("Cannot assign tag %s to AssessmentFactor %s: %s is an invalid selection option. Valid options are: %s", tagName, factorId, value, validOptions));
    		}		
		}			
			
		/**
		 * Only lists whose prototype data type is an assessment factor are accepted. Elements are
		 * checked in order, and the first null, non-String or unknown factor id throws, so the
		 * returned list holds only known factor ids in input order.
		 */
		private List<String> validateListOfAssessmentFactor(Object value, AbstractDataTypeDescriptor dataType) {
            List<String> factors = new LinkedList<>();
			
            AbstractDataTypeDescriptor prototypeDataType = ((ListDataTypeDescriptor) dataType).getPrototype().getDataType();
            
        	if (prototypeDataType instanceof AssessmentFactorDataTypeDescriptor ) {

	            if (value == null) {
	            	generateException(String.format("Cannot assign tag %s without value to AssessmentFactor %s: The tag must be assigned with an array containing factor ids (strings)", tagName, factorId));
	            } else if (!(value instanceof List<?>)) {
	            	generateException(String.format("Cannot assign tag %s with value of type %s to AssessmentFactor %s: The tag must be assigned with an array containing factor ids (strings)", tagName, value.getClass().getCanonicalName(), factorId));
	            } else {
	            	// The raw cast is unchecked; the loop below checks the type of each element.
	            	@SuppressWarnings("unchecked")
					List<Object> valueList = (List)value;
	            	
	            	for (Object element : valueList) {
            			if (element == null) {
            				generateException(String.format("Cannot assign tag %s to AssessmentFactor %s: The value array must not contain any null elements", tagName, factorId));
            			} else if (!(element instanceof String)) {
            				generateException(String.format("Cannot assign tag %s to AssessmentFactor %s: %s is an invalid type. The value array must consist of factor ids (string) only", tagName, factorId, element.getClass().getCanonicalName()));
            			} else if (!kbDescriptor.hasAssessmentFactor((String)element)) {
            				generateException(String.format("Cannot assign tag %s to AssessmentFactor %s: Array element %s is not known as an AssessmentFactor in the KnowledgeBase", tagName, factorId, element));	
            			} else {
            				factors.add((String) element);
            			}
	            	}
	            }
        	} else {
        		generateException(String.format("Cannot assign tag %s with value of type List of %s to AssessmentFactor %s: Only lists of AssessmentFactors are currently supported by FlexRules", tagName, prototypeDataType.getName(), factorId));	
        	}
        	
        	return factors;
		}
		
		/**
		 * No final check is made here, so fields whose builder step was skipped are null in the
		 * result.
		 */
		public FlexRuleTagInstantiation build() { 
			return new FlexRuleTagInstantiation(factorId, tagName, value);
		}

	}	
	
}
