package com.weldatec.reflex.ras.runtime.engine.assessment;

import com.google.common.base.Strings;
import com.google.common.io.BaseEncoding;
import com.weldatec.reflex.ras.api.assessment.AssessmentServiceException;
import com.weldatec.reflex.ras.runtime.api.questionnaire.Question;
import com.weldatec.reflex.ras.runtime.api.questionnaire.Questionnaire;
import com.weldatec.reflex.ras.runtime.api.questionnaire.QuestionnaireNode;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Questionnaire tokens are basically a map id -> questionnaire node token.
 *
 * Pass the base64 string at creation.
 * Use contains() to check for existence and get() to retrieve stored tokens.
 * Call put() to update an existing or create a new token.
 * Call asBase64String to get the base64 string for storage.
 */
public final class QuestionnaireToken {

	private final Map<String, String> tokenMap;

	/**
	 * A null or empty string gives an empty token. Each decoded line is parsed as "id=token".
	 */
	public static QuestionnaireToken fromString(String tokenString) {
		Map<String, String> tokens = new LinkedHashMap<>();
		if (!Strings.isNullOrEmpty(tokenString)) {
			byte[] decode = BaseEncoding.base64().decode(tokenString);
			try (BufferedReader in = new BufferedReader(
					new InputStreamReader(new ByteArrayInputStream(decode), "UTF-8"))) {
				String line;
				while ((line = in.readLine()) != null) {
					// Only the first "=" separates id and token, and a line without "="
					// throws, which is reported as an AssessmentServiceException.
					String[] split = line.split("=", 2);
					String key = split[0];
					String value = split[1];
					tokens.put(key, value);
				}
			} catch (Exception e) {
				throw new AssessmentServiceException(e, "Technical error while decoding questionnaire token");
			}
		}
		return new QuestionnaireToken(tokens);
	}

	public static QuestionnaireToken forQuestionnaire(Questionnaire questionnaire) {
		// LinkedHashMap keeps the tokens in tree order, parent before children.
		Map<String, String> tokens = createTokenMapRecursive(questionnaire.getNodes());
		return new QuestionnaireToken(tokens);
	}

	private static Map<String, String> createTokenMapRecursive(List<QuestionnaireNode<?>> nodes) {
		Map<String, String> tokens = new LinkedHashMap<>();
		for (QuestionnaireNode<?> node : nodes) {
			// Hidden questions get no token, but their child nodes are still visited.
			if (!isHiddenQuestion(node)) {
				tokens.put(node.getId().getId(), node.getToken());
			}
			// Child entries overwrite earlier entries that have the same id.
			tokens.putAll(createTokenMapRecursive(node.getNodes()));
		}
		return tokens;
	}

	private static boolean isHiddenQuestion(QuestionnaireNode<?> node) {
		return node instanceof Question &&
				((Question) node).isHidden();
	}

	private QuestionnaireToken(Map<String, String> tokens) {
		this.tokenMap = tokens;
	}

	public String asBase64String() {
		StringBuilder tokenBuilder = new StringBuilder();
		for (Map.Entry<String, String> entry : tokenMap.entrySet()) {
			// The same "id=token" line format that fromString reads back; encoded as UTF-8 before
			// Base64.
			tokenBuilder.append(entry.getKey() + "=" + entry.getValue() + "\n");
		}
		String tokenString = tokenBuilder.toString();
		return BaseEncoding.base64().encode(tokenString.getBytes(Charset.forName("UTF-8")));
	}

	public boolean contains(String id) {
		return tokenMap.containsKey(id);
	}

	public String get(String id) {
		return tokenMap.get(id);
	}

	/**
	 * Changes this instance in place; call asBase64String again to get the updated form.
	 */
	public void put(String id, String token) {
		tokenMap.put(id, token);
	}
}
