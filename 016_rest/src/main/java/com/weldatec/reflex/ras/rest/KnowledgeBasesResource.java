/*
 * Read-only REST endpoints that list every deployed knowledge base or return one by id and
 * version, both through RestKnowledgeBaseService. The single lookup still answers with a
 * KnowledgeBaseList holding one entry, and the "latest" version alias is routed to a separate
 * service call.
 */
package com.weldatec.reflex.ras.rest;

import com.google.common.collect.Lists;
import com.weldatec.reflex.ras.rest.model.KnowledgeBase;
import com.weldatec.reflex.ras.rest.model.KnowledgeBaseId;
import com.weldatec.reflex.ras.rest.model.KnowledgeBaseList;
import com.weldatec.reflex.ras.rest.model.KnowledgeBaseVersion;
import com.weldatec.reflex.ras.rest.service.knowledgebase.KnowledgeBaseNotFoundException;
import com.weldatec.reflex.ras.rest.service.knowledgebase.RestKnowledgeBaseService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class KnowledgeBasesResource {

  @Autowired
  private RestKnowledgeBaseService restKnowledgeBaseService;

  @RequestMapping(value = "/knowledgebases", method = RequestMethod.GET, produces = "application/json; charset=utf-8")
  @ResponseStatus(value = HttpStatus.OK)
  public KnowledgeBaseList getAllKnowledgeBases() {
    return restKnowledgeBaseService.getKnowledgeBases();
  }

  @RequestMapping(value = "/knowledgebases/{encodedknowledgebaseId}/versions/{encodedKnowledgebaseVersion}", method = RequestMethod.GET, produces = "application/json; charset=utf-8")
  @ResponseStatus(value = HttpStatus.OK)
  public KnowledgeBaseList getKnowledgeBase(@PathVariable String encodedknowledgebaseId,
      @PathVariable String encodedKnowledgebaseVersion) {
    try {
      KnowledgeBaseId knowledgeBaseId = new KnowledgeBaseId(encodedknowledgebaseId, true);
      KnowledgeBaseVersion knowledgeBaseVersion = new KnowledgeBaseVersion(encodedKnowledgebaseVersion, true);

      KnowledgeBase knowledgeBase = null;

      // The "latest" alias is routed to getLatestKnowledgeBase instead of an exact-version lookup.
      if (knowledgeBaseVersion.isLatest()) {
        knowledgeBase = restKnowledgeBaseService.getLatestKnowledgeBase(knowledgeBaseId);
      } else {
        knowledgeBase = restKnowledgeBaseService.getKnowledgeBase(knowledgeBaseId, knowledgeBaseVersion);
      }

      // Wrapped in a one-element list so both endpoints return the same response type.
      return new KnowledgeBaseList(Lists.newArrayList(knowledgeBase));
    } catch (IllegalKnowledgeBaseIdException e) {
      throw new InvalidPathVariableException("id", e);
    } catch (IllegalKnowledgeBaseVersionException e) {
      throw new InvalidPathVariableException("version", e);
    } catch (KnowledgeBaseNotFoundException e) {
      throw new ResourceNotFoundException(e);
    }
  }
}
