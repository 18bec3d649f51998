package com.weldatec.reflex.ras.internalapi.assessment.context;

/**
 * A context for a variable / node in the graph.
 * 
 * For most contexts the context itself is contained in the respective {@link RuleExecutionContext}. However, some
 * contexts depend on the current assessment factor/group, insurance product and as such need to have their own wrapper.
 */
public interface VariableGraphContext {

    String getId();

    /**
     * Fixed contexts for phases that do not depend on a factor, group or product. Each one's id
     * equals its toString, so identifiers stay stable in logs and in lookups.
     */
    VariableGraphContext INPUT_VALIDATION = new VariableGraphContext() {
        @Override
        public String toString() {
            return "InputValidation";
        }

        @Override
        public String getId() {
            return "InputValidation";
        }
    };

    VariableGraphContext INITIAL_FACTORS = new VariableGraphContext() {
        @Override
        public String toString() {
            return "InitialFactors";
        }

        @Override
        public String getId() {
            return "InitialFactors";
        }
    };

    /**
     * The id here is "FlexRule", in the singular, even though the constant name is plural.
     */
    VariableGraphContext FLEX_RULES = new VariableGraphContext() {
        @Override
        public String toString() {
            return "FlexRule";
        }

        @Override
        public String getId() {
            return "FlexRule";
        }
    };

}
