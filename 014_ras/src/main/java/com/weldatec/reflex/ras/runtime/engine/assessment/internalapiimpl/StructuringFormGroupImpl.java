/*
 * Represents a structuring form group: a named object bound to the variable context it was created
 * in, holding instantiated tags and giving translated descriptor texts in a fixed language. Its
 * scoped id joins the context name and its own name. Equality adds the context to the inherited
 * comparison, so the same group in two contexts counts as two objects.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl;

import com.weldatec.reflex.ras.internalapi.assessment.AssessmentVariableContext;
import com.weldatec.reflex.ras.internalapi.assessment.StructuringFormGroup;
import com.weldatec.reflex.ras.internalapi.assessment.Tag;
import com.weldatec.reflex.ras.internalapi.assessment.TagFact;
import com.weldatec.reflex.ras.internalapi.assessment.variable.Variable;
import com.weldatec.reflex.ras.internalapi.masterdata.product.FormGroupDescriptor;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.variable.AbstractNamedInternalApiObject;
import com.weldatec.reflex.ras.runtime.service.language.internal.TranslationService;

import java.util.LinkedHashSet;
import java.util.Set;

public class StructuringFormGroupImpl extends AbstractNamedInternalApiObject implements StructuringFormGroup {

  private final AssessmentVariableContext context;
  private final Set<Tag> instantiatedTags = new LinkedHashSet<>();

  private final FormGroupDescriptor descriptor;

  private final String language;

  public StructuringFormGroupImpl(FormGroupDescriptor descriptor, String language, AssessmentVariableContext context) {
    super(descriptor.getName());
    this.descriptor = descriptor;
    this.context = context;
    this.language = language;
  }

  @Override
  public AssessmentVariableContext getContext() {
    return context;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    // A null context hashes as zero, matching the null handling in equals.
    result = prime * result + (context == null ? 0 : context.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (!super.equals(obj))
      return false;
    if (getClass() != obj.getClass())
      return false;
    StructuringFormGroupImpl other = (StructuringFormGroupImpl) obj;
    if (context == null) {
      if (other.context != null)
        return false;
    } else if (!context.equals(other.context))
      return false;
    return true;
  }

  @Override
  public void instantiateTag(TagFact tagFact) {
    final Tag tag;
    if (tagFact.getValue().isPresent()) {
      // A fact with a value yields a valued tag, and one without yields a tag with no value. Tags
      // equal to one already held are dropped, and the order of first insertion is kept.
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

  public String getScopedId() {
    // prefix the name with the context name unless the context is global
    final StringBuilder scopedVariableId = new StringBuilder();
    // Unlike hashCode and equals, this dereferences the context, so a null context throws
    // NullPointerException here. Example: a group named Address in a context named Person1 gives
    // Person1.Address, while in the global context it is just Address.
    if (context.getScope() != Variable.Scope.GLOBAL) {
      scopedVariableId.append(context.getName()).append(".");
    }
    scopedVariableId.append(getName());
    return scopedVariableId.toString();
  }

  @Override
  public String getTranslation() {
    return TranslationService.translate(language, descriptor);
  }

  @Override
  public String getHelpText() {
    return descriptor.getHelpText(language);
  }

  @Override
  public String getSubText() {
    return descriptor.getSubText(language);
  }
}
