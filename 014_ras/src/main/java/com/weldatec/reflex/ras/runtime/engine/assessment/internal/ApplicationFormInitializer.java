/*
 * Inserts form group facts and their tag facts into the Drools session for application forms. For
 * a product, only its forms that list the product's selected question scenario are used; for an
 * application, its one form is used. Each form yields a FormGroupContextImpl bound to the product
 * or application, plus one TagFact per converted tag, each pointing to that context.
 */
package com.weldatec.reflex.ras.runtime.engine.assessment.internal;

import com.weldatec.reflex.ras.internalapi.assessment.InsuranceProduct;
import com.weldatec.reflex.ras.internalapi.assessment.Tag;
import com.weldatec.reflex.ras.internalapi.assessment.TagFact;
import com.weldatec.reflex.ras.internalapi.masterdata.product.ApplicationDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.product.ApplicationFormDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.product.FormGroupDescriptor;
import com.weldatec.reflex.ras.internalapi.masterdata.product.InsuranceProductDescriptor;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.TagFactImpl;
import com.weldatec.reflex.ras.runtime.engine.assessment.internalapiimpl.context.FormGroupContextImpl;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Set;
import java.util.stream.Collectors;

import org.kie.api.runtime.KieSession;

public class ApplicationFormInitializer {

    private final DroolsSessionContext context;

    public ApplicationFormInitializer(DroolsSessionContext context) {
        this.context = context;
    }

    /**
     * Each form matching the product's selected question scenario gets its own form group context
     * and tags; a product with no matching form adds nothing.
     */
    public void initApplicationForms(InsuranceProductDescriptor productData, InsuranceProduct product) {
        Collection<ApplicationFormDescriptor> applicationForms = collectApplicationForms(productData,
            product.getSelectedQuestionScenario());
        for (ApplicationFormDescriptor applicationForm : applicationForms) {
            initApplicationForm(applicationForm, product);
        }
    }

    /**
     * The application is passed where the product goes, so its form group context is bound to the
     * application.
     */
    public void initApplicationForm(ApplicationDescriptor applicationDescriptor, ApplicationDescriptor.Application application) {
        initApplicationForm(applicationDescriptor.getApplicationForm(), application);
    }

    private Collection<ApplicationFormDescriptor> collectApplicationForms(InsuranceProductDescriptor productData,
            String selectedQuestionScenario) {
        // A form matches when any of its question scenarios has exactly the selected name; a null
        // selection matches no form.
        return productData.getApplicationForms().stream()
            .filter(applicationForm -> applicationForm.getQuestionScenarios().stream()
                .anyMatch(questionScenario -> questionScenario.getName().equals(selectedQuestionScenario)))
            .collect(Collectors.toList());
    }

    private void initApplicationForm(ApplicationFormDescriptor applicationForm, InsuranceProduct product) {
        KieSession droolsSession = context.getSession();

        FormGroupDescriptor formGroup = applicationForm.getFormGroup();

        // The form group name and product identify the context; the last two arguments are always
        // null and false here.
        FormGroupContextImpl formGroupContext = new FormGroupContextImpl(formGroup.getName(), product, null, false);
        droolsSession.insert(formGroupContext);

        // Tags are converted with the risk profile's locale; the result is a Set, so equal tags
        // yield a single fact.
        Set<Tag> tags = new TagMapper(context.getRiskProfile().getLocale()).convertTags(formGroup.getTags());
        for (Tag tag : tags) {
            // An absent tag value becomes null through orNull, and each fact starts with its own
            // empty list.
            TagFact tagFact = new TagFactImpl(formGroupContext, tag.getName(), tag.getValue().orNull(), new LinkedList<>());
            droolsSession.insert(tagFact);
        }
    }
}
