package com.weldatec.reflex.ras.core.adapter.flexrule.api;

import java.util.Deque;
import java.util.Optional;

import org.apiguardian.api.API;

/**
 * Represents a tag that is instantiated from a {@link ProductFamily}, {@link InsuranceProduct} or
 * {@link RiskProfile}.
 */
@API(status = API.Status.MAINTAINED)
public interface Tag
{

    /**
     * The tag's name; the tag value and context are tied to it.
     */
    @API(status = API.Status.MAINTAINED)
    String getName();

    /**
     * The value is optional since there also might be tag declarations in the system that only act as a definition of
     * the tag name and its type but do not have any value assigned.
     *
     * @return The optional value of the tag.
     */
    @API(status = API.Status.MAINTAINED)
    Optional<Object> getValue();

    /**
     * Holds the context of the tag which is a {@link Deque Stack} of {@link String Strings} filled with the container
     * names from the root followed by the path through the hierarchy starting at the local context and ending with the
     * following index noted as string.
     * <p>
     * Contexts can be one of the following:
     * <ul><li>
     * A {@link RecursiveProductContainer} with an unique name (from root to the {@link RecursiveProductContainer}
     * in which the tag is instantiated from, e.g. RecursiveProductContainer#0.x#0: The value can also be {@code null}
     * to indicate that the tag was instantiated on the root level (which should only happen for tag name instances
     * coming from {@link Assessment} or {@link Quote} level).
     * </ul>
     *
     * @return The context where the tag was instantiated from in the hierarchy of recursive product containers. The
     * first element represents the context in the most outer container, the last element represents the context inside
     * the most inner container where the tag has been instantiated from. If empty, the tag has been instantiated from
     * root.
     */
    @API(status = API.Status.INTERNAL)
    Deque<String> getContext();

    /**
     * Specifies if the current tag is inherited to tagging targets which are child to the source of this tag.
     *
     * @return Returns true if the tag needs to be inherited.
     */
    @API(status = API.Status.MAINTAINED)
    boolean isInherited();

}
