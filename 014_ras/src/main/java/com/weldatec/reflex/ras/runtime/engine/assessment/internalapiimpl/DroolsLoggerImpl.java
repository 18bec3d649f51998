package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl;

import com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId;
import com.weldatec.reflex.ras.internalapi.DroolsLogger;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 *
 * Logger class used by drools.
 *
 */
@Component
@Scope("prototype")
public class DroolsLoggerImpl implements DroolsLogger {

    /**
     * Logs under the interface's name, so log configuration targets DroolsLogger rather than this
     * class.
     */
    private static final Logger LOG = LoggerFactory.getLogger(DroolsLogger.class);

    /**
     * Per-instance state, which is why the bean is prototype scoped; ruleName holds the rule
     * currently between beginRule and endRule.
     */
    private String ruleName;
    private KnowledgeBaseId knowledgeBaseId;

    /**
     * Sets the ID of the knowledge base used in the current run.
     *
     * @param knowledgeBaseId
     *            The knowledge base ID.
     */
    public void setKnowledgeBaseId(KnowledgeBaseId knowledgeBaseId) {
        this.knowledgeBaseId = knowledgeBaseId;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.weldatec.reflex.ras.internalapi.DroolsLogger#beginRule(java.lang.String, java.lang.Object[])
     */
    public void beginRule(String name, Object... parameters) {
        this.ruleName = name;
        log("begin " + Arrays.toString(parameters));
    }

    /*
     * (non-Javadoc)
     *
     * @see com.weldatec.reflex.ras.internalapi.DroolsLogger#log(java.lang.String)
     */
    public void log(String message) {
        // Skips formatting when debug is off; the output lines have the form "knowledgeBaseId |
        // ruleName | message".
        if (LOG.isDebugEnabled()) {
            LOG.debug("{} | {} | {}", this.knowledgeBaseId, this.ruleName, message);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.weldatec.reflex.ras.internalapi.DroolsLogger#endRule()
     */
    public void endRule() {
        log("end");
        // Cleared after logging "end" so later messages outside a rule show a null rule name.
        this.ruleName = null;
    }
}
