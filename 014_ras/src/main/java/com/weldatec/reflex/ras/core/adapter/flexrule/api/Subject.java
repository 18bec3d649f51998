package com.weldatec.reflex.ras.core.adapter.flexrule.api;

import com.weldatec.reflex.ras.core.adapter.flexrule.internal.InternalApiWrapper;
import com.weldatec.reflex.ras.internalapi.assessment.messages.Message;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholder;

import java.util.Collection;
import java.util.Set;

import org.apiguardian.api.API;

/**
 * A subject is used to identify the subject of the result.
 */
@API(status = API.Status.MAINTAINED)
public interface Subject<T> extends InternalApiWrapper<T>
{
    /**
     * @return the name of the subject
     * @since 16.0.0
     */
    @API(status = API.Status.MAINTAINED, since = "16.0.0")
    String getName();

    /**
     * @return the messages of the subject
     * @since 16.0.0
     */
    @API(status = API.Status.MAINTAINED, since = "16.0.0")
    Set<Message> getMessages();

    /**
     * Collects the subjects inside the risk profile.
     *
     * @return Returns a list of all the subjects available in the current assessment.
     */
    @API(status = API.Status.INTERNAL)
    Collection<Subject> getSubjects();

    /**
     * Marked deprecated and for removal since 15.0.0, while the API annotation names 16.0.0; both
     * annotations describe the same method.
     */
    @Deprecated(since = "15.0.0", forRemoval = true)
    @API(status = API.Status.DEPRECATED, since = "16.0.0")
    TranslationPlaceholder[] getTranslationPlaceholders();
}
