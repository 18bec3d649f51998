/*
 * Substitutes and collects placeholders written as $[id=..., type=...] in translation texts, and
 * picks out the answer placeholders from an argument array.
 */
package com.weldatec.reflex.ras.runtime.service.language.internal;

import com.google.common.base.Predicate;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.StaticTranslationPlaceholderIds;
import com.weldatec.reflex.ras.internalapi.masterdata.translation.TranslationPlaceholder;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Matches:
 * $[id=help-cp1, type=placeholder]
 */
public class PlaceholderService {

    /**
     * Group 1 is the id, which runs up to a comma or closing bracket. The type part is optional
     * but needs whitespace after its comma, so "$[id=a,type=b]" does not match at all.
     */
    private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("\\$\\[id=([^,\\]]+)(,\\s+type=([^]]+))?]");
    private static final Predicate<? super TranslationPlaceholder> ANSWER_FILTER = (input) -> StaticTranslationPlaceholderIds.ANSWER.equals(input.getTranslationPlaceholderId());

    public static String replacePlaceholders(String templateString, TranslationPlaceholder... placeHolders) {

        final Map<String, String> placeholdersMap = Maps.newHashMap();
        for (TranslationPlaceholder placeHolder : placeHolders) {
            // Keyed by each id's translation-file syntax; when two placeholders share a key, the
            // later one wins.
            placeholdersMap.put(placeHolder.getTranslationPlaceholderId().getTranslationFileSyntax(), placeHolder.getTranslationPlaceholderValue());
        }

        Matcher matcher = PLACEHOLDER_PATTERN.matcher(templateString);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String placeholderName = matcher.group(1);

            // Matches with no value are skipped here, and appendTail copies them unchanged along
            // with the text that follows. quoteReplacement keeps any $ and backslashes in values
            // literal.
            if (placeholdersMap.get(placeholderName) != null) {
                matcher.appendReplacement(sb, Matcher.quoteReplacement(placeholdersMap.get(placeholderName)));
            }
        }
        return matcher.appendTail(sb).toString();
    }

    public static Set<String> extractPlaceholders(String declarativeStatement) {
        final Matcher matcher = PLACEHOLDER_PATTERN.matcher(declarativeStatement);
        Set<String> placeholders = Sets.newHashSet();
        while (matcher.find()) {
            // Only the ids are kept, and repeated ids collapse in the set.
            placeholders.add(matcher.group(1));
        }
        return placeholders;
    }

    static Collection<TranslationPlaceholder> getAnswerPlaceholders(TranslationPlaceholder[] placeHolders) {
        // Keeps the ANSWER placeholders, in array order.
        return Arrays.stream(placeHolders).filter(ANSWER_FILTER).collect(Collectors.toList());
    }
}
