package com.weldatec.reflex.ras.core.adapter.flexrule.api;

import com.weldatec.reflex.ras.core.adapter.flexrule.api.result.FlexRuleResult;
import com.weldatec.reflex.ras.core.adapter.flexrule.api.result.Result;
import com.weldatec.reflex.ras.runtime.engine.assessment.internal.flexruleexecution.FlexRuleComputationResult;
import com.weldatec.reflex.ras.runtime.engine.assessment.internal.flexruleexecution.FlexRuleConditionResult;
import com.weldatec.reflex.ras.runtime.engine.assessment.internal.flexruleexecution.FlexRuleExecutionException;

import java.util.List;

import org.apiguardian.api.API;

/**
 * The result factory is used for creating the results of the current FlexRule execution.
 *
 * @since 15.0.0
 */
@API(status = API.Status.MAINTAINED, since = "15.0.0")
public interface ResultFactory
{
    /**
     * Name under which this factory is bound in the FlexRule scope; rule code finds it by this
     * exact string, so renaming it breaks rules that reference it.
     */
    String NAME_IN_FLEXRULE_SCOPE = "resultFactory";

    /**
     * Declares dependency of the current FlexRule execution to a specific assessment variable.
     *
     * <p>This method needs to be called for each variable that is used inside the FlexRule. It ensures that the
     * assessment engine includes the variable in the API input requirements and that FlexRules are only executed if
     * the variable value changes.
     *
     * @param scope        The scope ({@code ALL}, {@code QUOTE} or {@code APPLICATION}) where the variable will be
     *                     looked up. By default, assessment level variables support the scopes {@code QUOTE} and
     *                     {@code APPLICATION} whereas the global assessment variables support the scope {@code ALL}.
     * @param factorName   The name of the assessment factor the variable belongs to. In case of global variables it
     *                     should be {@code null}. Throws an error if filled incorrectly.
     * @param variableName The name of the variable inside the assessment factor.
     * @param contextName  The context of the variable inside the assessment factor. Can be {@code null} if the variable
     *                     is available in the default context.
     * @param typeName     The type of the variable that is expected for the variable with the given name.
     * @param required     When this value is true, then rule engine will enforce that the variable is filled in the
     *                     assessment data structure. If not, an error is thrown and the FlexRule is not executed.
     *                     It is recommended that the value should consider the defined variable outcome when defining.
     * @param multiValued  When true, a list of variables is expected.
     * @throws com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactorSlug.ValidationException is thrown if
     * {@code factorName} is set incorrectly.
     */
    @API(status = API.Status.MAINTAINED, since = "15.0.0")
    void requireVariable(
            ExecutionScope scope,
            String factorName,
            String variableName,
            String contextName,
            String typeName,
            boolean required,
            boolean multiValued);

    /**
     * Generates a single result for the current FlexRule in the given scope; the returned
     * FlexRuleResult stands for the created result.
     */
    @API(status = API.Status.MAINTAINED, since = "15.0.0")
    FlexRuleResult generateResult(Result result, ExecutionScope scope);

    /**
     * Generates results for several rule cover elements at once in the given scope, without
     * labelling them with compatible assessment factors.
     */
    @API(status = API.Status.MAINTAINED, since = "15.0.0")
    FlexRuleResult generateResult(Result[] results, ExecutionScope scope);

    /**
     * Generates a list of results with the current FlexRule and label them with list of assessment factors.
     *
     * @param results              The results as element of a rule cover that need to be generated.
     * @param scope                The scope {@code ALL}, {@code QUOTE} or {@code APPLICATION} where the results
     *                             will be found.
     * @param compatibleFactorList A list of assessment factors to whom these results are compatible with.
     * @return The result that is newly created.
     */
    @API(status = API.Status.MAINTAINED, since = "15.0.0")
    FlexRuleResult generateResult(Result[] results, ExecutionScope scope, List<String> compatibleFactorList);

    /**
     * Declares an assessment factor with the given name to be produced by the current FlexRule
     * execution.
     */
    @API(status = API.Status.MAINTAINED, since = "15.0.0")
    void generateAssessmentFactor(String factorName);

    /**
     * Generates a result identified only by its name in the given scope, for callers that hold no
     * Result instance.
     */
    @API(status = API.Status.MAINTAINED, since = "15.0.0")
    FlexRuleResult generateResult(String resultName, ExecutionScope scope);

    /**
     * Engine-side collection of everything the current execution produced; declared to throw
     * FlexRuleExecutionException, so callers must handle a failed execution here.
     */
    @API(status = API.Status.INTERNAL, since = "15.0.0")
    FlexRuleComputationResult getComputationResult() throws FlexRuleExecutionException;

    /**
     * Records an error for the current execution with the given message; errorOccured and
     * getErrorMessage are the declared way to read it back.
     */
    @API(status = API.Status.MAINTAINED, since = "15.0.0")
    void generateRuntimeError(String errorMessage);

    /**
     * Engine-side check whether the current execution recorded an error; the name is spelled as
     * declared and must stay so for implementers.
     */
    @API(status = API.Status.INTERNAL, since = "15.0.0")
    boolean errorOccured();

    /**
     * Engine-side access to the message of the recorded error, to be read together with
     * errorOccured.
     */
    @API(status = API.Status.INTERNAL, since = "15.0.0")
    String getErrorMessage();

    /**
     * Marked for removal; rule code should not start depending on it.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    void debug(Object message);

    /**
     * Marked for removal; only generateRuntimeError and addMessage remain as maintained ways to
     * report from a rule.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "15.0.0")
    void generateRuntimeWarning(String warning);

    /**
     * Engine-side read of the condition outcome set through setConditionResult; may throw
     * FlexRuleExecutionException.
     */
    @API(status = API.Status.INTERNAL, since = "15.0.0")
    FlexRuleConditionResult getConditionResult() throws FlexRuleExecutionException;

    /**
     * Engine-side setter for the boolean outcome of a condition FlexRule, read back through
     * getConditionResult.
     */
    @API(status = API.Status.INTERNAL, since = "15.0.0")
    void setConditionResult(boolean result);

    /**
     * Attaches a message with the given id and text to the owning subject.
     */
    @API(status = API.Status.MAINTAINED, since = "15.0.0")
    void addMessage(String id, Subject owner, String text);

    /**
     * Assigns a tag with the given {@code tagName} with value {@code tagValue} to the assessment factor with name
     * {@code factorName}.
     *
     * @param factorName The name of the assessment factor to whom the tag should be applied.
     * @param tagName    The name of the tag that should be applied.
     * @param tagValue   The value of the tag that will be assigned.
     * @throws com.weldatec.reflex.ras.internalapi.assessment.AssessmentFactorSlug.ValidationException is thrown if
     * {@code factorName} is set incorrectly.
     * @implNote The tag will be instantiated after the current FlexRule execution when no error occurred. If the name
     * of the tag refers to a local tag, the tag value and the given tag name must match the type and name in the tag
     * specification.
     */
    @API(status = API.Status.MAINTAINED, since = "15.0.0")
    void assignTagToFactor(String factorName, String tagName, Object tagValue);
}
