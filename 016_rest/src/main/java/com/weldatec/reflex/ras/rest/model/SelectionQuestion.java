/*
 * Base for questions answered by picking from a list of options, kept in insertion order and
 * serialized under "options", which Jackson omits when the list is empty. Lookups scan the options
 * and use OptionReference.matches, with the string overloads wrapping an id in a reference;
 * restoreMissingStaticDataFrom pairs this question's options with another selection question's
 * options by id.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
public abstract class SelectionQuestion<A, C extends QuestionConstraints> extends Question<A, C> {
    @JsonProperty(value = "options")
    @JsonPropertyDescription("The possible options that may be selected for an answer.")
    private final List<Option> options = new ArrayList<>();

    protected SelectionQuestion(String id, QuestionnaireElementType type) {
        super(id, type);
    }

    protected SelectionQuestion() { }

    public List<Option> getOptions() {
        return this.options;
    }

    /**
     * Linear scan returning the first matching option, or null when none matches.
     */
    public Option getOption(OptionReference optionReference) {
        for (Option option : this.options) {
            if (optionReference.matches(option)) return option;
        }

        return null;
    }

    public Option getOption(String optionId) {
        return getOption(new OptionReference(optionId));
    }

    public boolean hasOption(OptionReference optionReference) {
        for (Option option : this.options) {
            if (optionReference.matches(option)) return true;
        }

        return false;
    }

    public boolean hasOption(String optionId) {
        return hasOption(new OptionReference(optionId));
    }

    /**
     * Clears first, then adds through addOption so subclass overrides of it apply; a null list
     * leaves the question with no options.
     */
    public void setOptions(List<Option> options) {
        this.options.clear();

        if (options != null) {
            for (Option option : options) {
                addOption(option);
            }
        }
    }

    public SelectionQuestion<A, C> addOption(Option option) {
        this.options.add(option);

        return this;
    }

    public boolean hasOptions() {
        return !this.options.isEmpty();
    }

    /**
     * Final so no selection subtype can allow partial answers.
     */
    @Override
    public final boolean mayBePartiallyAnswered() {
        return false;
    }

    /**
     * The argument must be a SelectionQuestion or the cast throws ClassCastException. Options with
     * no counterpart in the other question are left unchanged, and options only the other has are
     * not added.
     */
    @Override
    void restoreMissingStaticDataFrom(Question<?, ?> question) {
        super.restoreMissingStaticDataFrom(question);

        SelectionQuestion<?, ?> other = (SelectionQuestion<?, ?>)question;

        for (Option option : this.options) {
            Option otherOption = other.getOption(option.getId());

            if (otherOption != null) {
                option.restoreMissingStaticDataFrom(otherOption);
            }
        }
    }
}
