/*
 * Fixed set of placeholder ids, each paired with the text used to reference it in translation
 * files; for example, PRODUCT is written as currentInsuranceProduct. As enum constants they
 * compare by identity, not by that text.
 */
package com.weldatec.reflex.ras.internalapi.masterdata.translation;

public enum StaticTranslationPlaceholderIds implements TranslationPlaceholderId {
    ANSWER("answer"),
    CURRENT_ASSESSMENT_FACTOR("currentAssessmentFactor"),
    ASSESSMENT_FACTOR_NAMES("AssessmentFactorNames"),
    MINIMUM("minimum"),
    MAXIMUM("maximum"),
    PATTERN("pattern"),
    PRODUCT("currentInsuranceProduct"),
    COVER("currentInsuranceCover");

    private final String translationFileSyntax;

    StaticTranslationPlaceholderIds(String translationFileSyntax) {
        this.translationFileSyntax = translationFileSyntax;
    }

    @Override
    public String getTranslationFileSyntax() {
        return translationFileSyntax;
    }
}
