package com.weldatec.reflex.ras.rest.model;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.weldatec.reflex.ras.rest.IllegalKnowledgeBaseIdException;

import org.junit.jupiter.api.Test;

class KnowledgeBaseIdTest {

    @Test
    void encodedFormIsOnePathSegmentAndDecodesBack() {
        KnowledgeBaseId id = new KnowledgeBaseId("Kb 1/de.ch~ä", false);

        assertThat(id.encoded()).isEqualTo("Kb~201~2Fde~2Ech~7E~C3~A4").matches("[A-Za-z0-9_~-]+");
        KnowledgeBaseId parsed = new KnowledgeBaseId(id.encoded(), true);
        assertThat(parsed.decoded()).isEqualTo("Kb 1/de.ch~ä");
        assertThat(parsed).isEqualTo(id).hasSameHashCodeAs(id).hasToString("Kb 1/de.ch~ä");
        assertThat(new KnowledgeBaseId("kb-1_A", false).encoded()).isEqualTo("kb-1_A");

        KnowledgeBaseInfo info = new KnowledgeBaseInfo(id, new KnowledgeBaseVersion("1.2.3", false), "cedent");
        assertThat(info.toFilename()).isEqualTo("Kb~201~2Fde~2Ech~7E~C3~A4-1.2.3.jar");
    }

    @Test
    void illegalIdIsRefused() {
        assertThatThrownBy(() -> new KnowledgeBaseId(null, false)).isInstanceOf(IllegalKnowledgeBaseIdException.class);
        assertThatThrownBy(() -> new KnowledgeBaseId("", false)).isInstanceOf(IllegalKnowledgeBaseIdException.class);
        assertThatThrownBy(() -> new KnowledgeBaseId("a\nb", false)).isInstanceOf(IllegalKnowledgeBaseIdException.class);
        // encoded: not one of its characters, a broken escape, a non-canonical escape, no UTF-8
        assertThatThrownBy(() -> new KnowledgeBaseId("a.b", true)).isInstanceOf(IllegalKnowledgeBaseIdException.class);
        assertThatThrownBy(() -> new KnowledgeBaseId("a~2", true)).isInstanceOf(IllegalKnowledgeBaseIdException.class);
        assertThatThrownBy(() -> new KnowledgeBaseId("~41", true)).isInstanceOf(IllegalKnowledgeBaseIdException.class);
        assertThatThrownBy(() -> new KnowledgeBaseId("~C3", true)).isInstanceOf(IllegalKnowledgeBaseIdException.class);
    }
}
