/*
 * Value type for a knowledge base version that holds two forms. The decoded form uses dots, such
 * as 1.2.3 with an optional .RELEASE or .SNAPSHOT-… qualifier, and the encoded form uses hyphens,
 * such as 1-2-3-RELEASE. The special value "latest" is the same in both forms. The constructor
 * checks the value against the pattern for the form it is given and derives the other form through
 * the static encode/decode. JSON sees only the decoded string: autodetection is off, @JsonValue
 * writes decoded(), and the private @JsonCreator reads a decoded string.
 */
package com.weldatec.reflex.ras.rest.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.weldatec.reflex.ras.rest.IllegalKnowledgeBaseVersionException;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.NONE,
        creatorVisibility = JsonAutoDetect.Visibility.NONE,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class KnowledgeBaseVersion 
implements Serializable {

	private static final String latestVersionIdentitier = "latest";
    public static final KnowledgeBaseVersion latest = new KnowledgeBaseVersion(latestVersionIdentitier, false);
    /**
     * The number is three digit groups separated by dots (by hyphens in the encoded pattern). The
     * qualifier is either RELEASE or SNAPSHOT followed by two hyphen-separated groups.
     */
    private static final Pattern decodedVersionPattern = Pattern.compile("(?<number>([0-9]+\\.[0-9]+\\.[0-9]+))(?:\\.(?<qualifier>(?:SNAPSHOT-(?:[0-9]+)-(?:[0-9+]+))|RELEASE))?");
    private static final Pattern encodedVersionPattern = Pattern.compile("(?<number>([0-9]+-[0-9]+-[0-9]+))(?:-(?<qualifier>(?:SNAPSHOT-(?:[0-9]+)-(?:[0-9+]+))|RELEASE))?");
    
    private static Pattern versionPattern(boolean encoded) {
        if (encoded) {
            return encodedVersionPattern;
        }
        return decodedVersionPattern;
    }
    
    /**
     * Only the number's dots are replaced; the qualifier is appended unchanged. Example:
     * "1.2.3.RELEASE" becomes "1-2-3-RELEASE". A non-matching value throws
     * IllegalKnowledgeBaseVersionException, and null throws NullPointerException at equals.
     */
    public static String encode(String decodedValue) {
    	if (decodedValue.equals(latestVersionIdentitier)) {
    		return decodedValue;
    	}
    	
        Matcher decodedValueMatcher = decodedVersionPattern.matcher(decodedValue);
        if (!decodedValueMatcher.matches()) {
            throw new IllegalKnowledgeBaseVersionException(decodedValue);
        }
        String number = decodedValueMatcher.group("number");
        String qualifier = decodedValueMatcher.group("qualifier");

        StringBuilder encodedVersion = new StringBuilder();
        encodedVersion.append(number.replace('.', '-'));
        if (qualifier != null) {
            encodedVersion.append("-").append(qualifier);
        }

        return encodedVersion.toString();
    }
    
    /**
     * Inverse of encode. Only the number group is rewritten, so the qualifier's own hyphens
     * survive: "1-2-3-SNAPSHOT-4-5" becomes "1.2.3.SNAPSHOT-4-5".
     */
    public static String decode(String encodedValue) {
    	if (encodedValue.equals(latestVersionIdentitier)) {
    		return encodedValue;
    	}
    	
        Matcher encodedValueMatcher = encodedVersionPattern.matcher(encodedValue);
        if (!encodedValueMatcher.matches()) {
            throw new IllegalKnowledgeBaseVersionException(encodedValue);
        }
        String number = encodedValueMatcher.group("number");
        String qualifier = encodedValueMatcher.group("qualifier");

        StringBuilder decodedValue = new StringBuilder();
        decodedValue.append(number.replace('-', '.'));
        if (qualifier != null) {
            decodedValue.append(".").append(qualifier);
        }
        
        return decodedValue.toString();
    }

    private String decodedValue;
    private String encodedValue;
    
    @JsonCreator
    private KnowledgeBaseVersion(String decodedValue) {
        this(decodedValue, false);
    }
    
    public KnowledgeBaseVersion(String value, boolean isEncoded) {
        // Null and non-matching values are rejected before either form is derived; "latest" skips
        // the pattern check.
        if (value == null || (!value.equals(latestVersionIdentitier) && !versionPattern(isEncoded).matcher(value).matches())) {
            throw new IllegalKnowledgeBaseVersionException(value);
        }
        if (isEncoded) {
            this.encodedValue = value;
            this.decodedValue = decode(value);
        } else {
            this.encodedValue = encode(value);
            this.decodedValue = value;
        }
    }
    
    @JsonValue
    public String decoded() {
        return decodedValue;
    }
    
    public String encoded() {
        return encodedValue;
    }
    
    /**
     * Compares the decoded form, which is "latest" for that value in both forms.
     */
    public boolean isLatest() {
        return decodedValue.equals(latestVersionIdentitier);
    }
    
    @Override
    public String toString() {
        return decoded();
    }

    
}
