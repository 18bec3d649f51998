/*
 * Represents a label in an assessment: a named object identified by a unique label id that holds
 * the tags instantiated on it and gives translated text for its descriptor in a fixed language.
 * Each label builds its own global variable context. Tags are turned from TagFact objects into
 * TagImpl values and kept in insertion order.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl;

import com.weldatec.reflex.ras.internalapi.assessment.AssessmentVariableContext;
import com.weldatec.reflex.ras.internalapi.assessment.Label;
import com.weldatec.reflex.ras.internalapi.assessment.Tag;
import com.weldatec.reflex.ras.internalapi.assessment.TagFact;
import com.weldatec.reflex.ras.internalapi.masterdata.assessment.LabelDescriptor;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.AbstractNamedInternalApiObject;
import com.weldatec.reflex.ras.runtime.service.language.internal.TranslationService;

import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class LabelImpl extends AbstractNamedInternalApiObject implements Label {

  private final AssessmentVariableContext context;
  private final String uniqueLabelId;
  private final Set<Tag> instantiatedTags = new LinkedHashSet<>();

  private final LabelDescriptor labelDescriptor;
  private final String language;

  public LabelImpl(LabelDescriptor labelDescriptor, String language, String uniqueLabelId) {
    super(labelDescriptor.getName());
    this.labelDescriptor = labelDescriptor;
    this.language = language;
    // Every label gets a fresh global context rather than a shared one; since equals also compares
    // contexts, whether two labels are equal depends on how GlobalContextImpl defines equality.
    this.context = new GlobalContextImpl();
    this.uniqueLabelId = uniqueLabelId;
  }

  @Override
  public String getUniqueLabelId() {
    return uniqueLabelId;
  }

  public AssessmentVariableContext getContext() {
    return context;
  }

  @Override
  public void instantiateTag(TagFact tagFact) {
    final Tag tag;
    // A fact with a value yields a valued tag, and one without yields a tag with no value. The
    // LinkedHashSet keeps first-insertion order and ignores a tag equal to one already held.
    if (tagFact.getValue().isPresent()) {
      tag = new TagImpl(tagFact.getName(), tagFact.getValue().get(), tagFact.isInherited(), tagFact.getContext());
    } else {
      tag = new TagImpl(tagFact.getName(), tagFact.isInherited(), tagFact.getContext());
    }
    instantiatedTags.add(tag);
  }

  @Override
  public Set<Tag> getTags() {
    return instantiatedTags;
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder().append(context).append(uniqueLabelId).toHashCode();
  }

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
    LabelImpl other = (LabelImpl) obj;
    // The name is not compared here; labels match on context and unique id only.
    return new EqualsBuilder().append(context, other.context).append(uniqueLabelId, other.uniqueLabelId).isEquals();
  }

  public String getScopedId() {
    // Scoped by unique id rather than by name, so labels built from the same descriptor can still
    // be told apart.
    return getUniqueLabelId();
  }

  @Override
  public String getTranslation() {
    return TranslationService.translate(language, labelDescriptor);
  }

  @Override
  public String getHelpText() {
    return labelDescriptor.getHelpText(language);
  }

  @Override
  public String getSubText() {
    return labelDescriptor.getSubText(language);
  }
}
