/*
 * Works out which languages an assessment request can be run in. For each requested insurance
 * product known to the knowledge base, it collects the product's languages and narrows them by
 * each mandatory or selected rider. It then intersects the per-product sets. The constructor does
 * all of this once and stores the sorted result in the set field; isEmpty, contains and toString
 * only read it afterwards.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal;

import com.google.common.base.Joiner;
import com.weldatec.reflex.ras.api.assessment.Identifier;
import com.weldatec.reflex.ras.api.product.InsuranceProduct;
import com.weldatec.reflex.ras.core.domain.model.common.Language;
import com.weldatec.reflex.ras.core.service.assessment.AssessmentRequest;
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.application.LanguageDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.product.InsuranceProductDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.product.RiderDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

public class AvailableLanguageIntersection {

  private final KnowledgeBaseDescriptor kbDescriptor;
  private final AssessmentRequest request;
  /**
   * Holds the final result: either an immutable empty set or a TreeSet ordered by
   * Language.toString. That order is why toString joins languages in string order and why contains
   * uses that comparator.
   */
  private Set<Language> set;

  AvailableLanguageIntersection(KnowledgeBaseDescriptor kbDescriptor, AssessmentRequest request) {
    this.kbDescriptor = kbDescriptor;
    this.request = request;

    Collection<Set<Language>> languageSets = new ArrayList<>();

    // Products unknown to the knowledge base are skipped rather than failing, so they put no limit
    // on the result.
    for (Identifier<InsuranceProduct> productId : request.getInsuranceProductIds()) {
      if (kbDescriptor.hasInsuranceProduct(productId.getValue())) {
        Set<Language> productSet = new HashSet<>();
        InsuranceProductDescriptor insuranceProduct = addProductLanguages(productId, productSet);
        addRiderLanguages(productId, productSet, insuranceProduct);
        languageSets.add(productSet);
      }
    }

    // With no known products there is nothing to intersect, and buildIntersection needs at least
    // one set because it calls next() without checking.
    if (languageSets.isEmpty()) {
      set = Collections.emptySet();
    } else {
      set = buildIntersection(languageSets);
    }
  }

  private void addRiderLanguages(
      Identifier<InsuranceProduct> productId,
      Set<Language> productSet,
      InsuranceProductDescriptor insuranceProduct) {
    for (RiderDescriptor riderDescriptor : insuranceProduct.getRiders()) {

      Collection<String> selectedRiders =
          request
              .getRiderIds(productId)
              .stream()
              .map(Identifier::getValue)
              .collect(Collectors.toList());

      // Optional riders the request did not select are ignored, while mandatory riders always
      // narrow the set even when unselected. Rider names are compared with the request's rider
      // identifier values for this product.
      if (!riderDescriptor.isMandatory() && !selectedRiders.contains(riderDescriptor.getName())) {
        continue;
      }

      Set<Language> riderSet = new HashSet<>();
      for (LanguageDescriptor languageDescriptor : riderDescriptor.getAvailableLanguages()) {
        Language language = Language.parse(languageDescriptor.getName());
        riderSet.add(language);
      }
      // Example: a product offering {DE, EN, FR} and a selected rider offering {DE, EN} leave {DE,
      // EN}. A rider with no languages empties the product's set.
      productSet.retainAll(riderSet);
    }
  }

  private InsuranceProductDescriptor addProductLanguages(
      Identifier<InsuranceProduct> productId, Set<Language> productSet) {
    InsuranceProductDescriptor insuranceProduct =
        kbDescriptor.getInsuranceProduct(productId.getValue());
    for (LanguageDescriptor languageDescriptor : insuranceProduct.getAvailableLanguages()) {
      Language language = Language.parse(languageDescriptor.getName());
      productSet.add(language);
    }
    return insuranceProduct;
  }

  private Set<Language> buildIntersection(Collection<Set<Language>> languageSets) {
    Iterator<Set<Language>> iterator = languageSets.iterator();
    // The first product's set is reused and changed in place as the running intersection; for
    // example, {DE, EN} and {EN, IT} give {EN}.
    Set<Language> intersection = iterator.next();
    while (iterator.hasNext()) {
      intersection.retainAll(iterator.next());
    }
    // Copied into a TreeSet so iteration order is stable by string form; two languages with equal
    // toString would collapse into one entry.
    TreeSet<Language> treeSet = new TreeSet<>(Comparator.comparing(Language::toString));
    treeSet.addAll(intersection);
    return treeSet;
  }

  @Override
  public String toString() {
    return Joiner.on(", ").join(set);
  }

  public boolean isEmpty() {
    return set.isEmpty();
  }

  public boolean contains(Language language) {
    return set.contains(language);
  }
}
