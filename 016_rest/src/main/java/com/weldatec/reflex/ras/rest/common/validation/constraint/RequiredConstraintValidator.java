/*
 * Bean Validation checker for the Required constraint: any value passes only when
 * ValidationHelper.isEmpty reports it as not empty, and initialize keeps no state from the
 * annotation.
 */
package com.weldatec.reflex.ras.rest.common.validation.constraint;

import com.weldatec.reflex.ras.rest.common.validation.ValidationHelper;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class RequiredConstraintValidator implements ConstraintValidator<Required, Object> {

    @Override
    public void initialize(final Required constraintAnnotation) {
        /* nothing special to do -> do nothing. */
    }

    @Override
    public boolean isValid(final Object propertyValue, final ConstraintValidatorContext context) {
        return !ValidationHelper.isEmpty(propertyValue);
    }

}
