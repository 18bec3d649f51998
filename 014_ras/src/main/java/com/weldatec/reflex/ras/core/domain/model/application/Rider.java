/*
 * A rider of an insurance product, backed by the rider descriptor found in that product. Its
 * nested Factory looks riders up by name and rejects unknown ones. Names are translated into the
 * application language unless another language is given.
 */
package com.weldatec.reflex.ras.core.domain.model.application;

import com.weldatec.reflex.ras.core.domain.model.common.Language;
import com.weldatec.reflex.ras.core.domain.model.common.StringIdentifier;
import com.weldatec.reflex.ras.internalapi.masterdata.product.InsuranceProductDescriptor;

import static java.lang.String.format;

public class Rider {

    private final InsuranceProductDescriptor type;
    private final Language applicationLanguage;

    /**
     * Private, so riders can only be created through Factory.
     */
    private Rider(InsuranceProductDescriptor type, Language applicationLanguage) {
        this.type = type;
        this.applicationLanguage = applicationLanguage;
    }

    public Identifier getId() {
        // Taken from the descriptor name on each call.
        return Identifier.parse(type.getName());
    }

    public String getName() {
        return getName(applicationLanguage);
    }

    public String getName(Language language) {
        return type.getMainTranslation(language.toString());
    }


    public static class Factory {

        /**
         * Descriptor of the owning product. Riders are looked up in it.
         */
        private final InsuranceProductDescriptor product;
        private final Language applicationLanguage;

        public Factory(InsuranceProductDescriptor product, Language applicationLanguage) {
            this.product = product;
            this.applicationLanguage = applicationLanguage;
        }

        public Rider createRiderOfType(String name) {
            // An unknown rider name gives null, which becomes an IllegalArgumentException naming
            // the rider and the product.
            var type = product.getRider(name);
            if(type == null) {
                throw new IllegalArgumentException(format(
                    "The the rider '%s' is not defined for insurance product '%s'", name, product.getName()
                ));
            }
            // Each created rider shares the factory's application language.
            return new Rider(type, applicationLanguage);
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
