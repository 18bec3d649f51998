/*
 * Represents an insurance product chosen in an application. It is backed by a product descriptor
 * found by name in a knowledge base through the nested Factory. The product keeps the riders
 * selected for it, creating each one lazily through a Rider.Factory bound to the same descriptor
 * and language. Names are translated into the application language unless another language is
 * given.
 */
package com.weldatec.reflex.ras.core.domain.model.application;

import com.weldatec.reflex.ras.core.domain.model.common.Language;
import com.weldatec.reflex.ras.core.domain.model.common.StringIdentifier;
import com.weldatec.reflex.ras.internalapi.masterdata.KnowledgeBaseDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.product.InsuranceProductDescriptor;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import static java.lang.String.format;

public class InsuranceProduct {

    private final InsuranceProductDescriptor type;
    private final Language applicationLanguage;
    /**
     * Keyed by the requested rider identifier. Selection order is kept for getSelectedRiders.
     */
    private final Map<Rider.Identifier, Rider> selectedRiders = new LinkedHashMap<>();
    private final Rider.Factory riderFactory;

    private InsuranceProduct(InsuranceProductDescriptor type, Language applicationLanguage) {
        this.type = type;
        this.applicationLanguage = applicationLanguage;
        this.riderFactory = new Rider.Factory(this.type, applicationLanguage);
    }

    public Identifier getId() {
        // Built from the descriptor name on every call rather than being stored.
        return Identifier.parse(type.getName());
    }

    public String getName() {
        return getName(applicationLanguage);
    }

    public String getName(Language language) {
        // The language's toString value is used as the translation key.
        return type.getMainTranslation(language.toString());
    }


    @Deprecated
    public void selectRider(String id) {
        selectRider(Rider.Identifier.parse(id));
    }

    public void selectRider(Rider.Identifier id) {
        // Selecting an identifier that is already present keeps the existing Rider and does not
        // call the factory. If the descriptor has no rider of that name, the factory throws
        // IllegalArgumentException and nothing is added.
        selectedRiders.computeIfAbsent(id, key -> riderFactory.createRiderOfType(key.toString()));
    }


    public Map<Rider.Identifier, Rider> getSelectedRiders() {
        // Read-only view over the live map, so riders selected later also appear in it.
        return Collections.unmodifiableMap(selectedRiders);
    }

    
    @Deprecated
    public Optional<Rider> getSelectedRider(String id) {
        return getSelectedRider(Rider.Identifier.parse(id));
    }

    public Optional<Rider> getSelectedRider(Rider.Identifier id) {
        // Empty when this identifier has not been selected.
        return Optional.ofNullable(selectedRiders.get(id));
    }


    public static class Factory {

        private final KnowledgeBaseDescriptor knowledgeBase;
        private final Language applicationLanguage;

        public Factory(KnowledgeBaseDescriptor knowledgeBase, Language applicationLanguage) {
            this.knowledgeBase = knowledgeBase;
            this.applicationLanguage = applicationLanguage;
        }

        public InsuranceProduct createInsuranceProductOfType(String name) {
            // The lookup returns null for an unknown name, which is turned into an exception
            // naming both the product and the knowledge base.
            var type = knowledgeBase.getInsuranceProduct(name);
            if(type == null) {
                throw new IllegalArgumentException(format(
                    "The insurance product '%s' is not defined in knowledge base '%s'", name, knowledgeBase.getName()
                ));
            }
            return new InsuranceProduct(type, applicationLanguage);
        }

    }


    public static final class Identifier extends StringIdentifier {

        public static Identifier parse(String literal) {
            return new Identifier(literal);
        }

        private Identifier(String value) {
            super(value);
        }
    }
}
