/*
 * Rebuilds a knowledge base's id as a new KnowledgeBaseId from its id string, cedent id and
 * optional version, after checking that the id object exists and its id string is not blank. The
 * conversion context is not used.
 */
package com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.internaltoras;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static org.apache.commons.lang3.StringUtils.isNotBlank;

import com.google.common.base.Optional;
import com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.Version;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.AbstractEntityConverter;
import com.weldatec.reflex.ras.runtime.service.assessment.internal.converter.EntityConversionContext;

import org.springframework.stereotype.Component;

@Component
public class KnowledgeBaseReferenceConverter extends AbstractEntityConverter<KnowledgeBase, KnowledgeBaseId, EntityConversionContext> {
    @Override
    public KnowledgeBaseId convert(KnowledgeBase sourceEntity, EntityConversionContext conversionContext) {
        KnowledgeBaseId knowledgeBaseId = sourceEntity.getId();
        checkNotNull(knowledgeBaseId, "'knowledgeBaseId' must not be null");
        String kbId = knowledgeBaseId.getId();
        // isNotBlank rejects null, empty and whitespace-only strings with
        // IllegalArgumentException, while a null id object fails earlier with
        // NullPointerException.
        checkArgument(isNotBlank(kbId), "'knowledgeBaseId.getName()' must not return null or an empty String");
        Optional<Version> versionOptional = knowledgeBaseId.getVersion();
        String cedentId = knowledgeBaseId.getCedentId();
        // An absent version is passed on as null; the cedent id is passed on without any check.
        return KnowledgeBaseId.create(kbId, cedentId, versionOptional.orNull());
    }
}
