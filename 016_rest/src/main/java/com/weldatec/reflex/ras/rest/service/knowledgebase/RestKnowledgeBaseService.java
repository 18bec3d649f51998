/*
 * Adapts the runtime knowledge base repository to the REST model. It lists deployed knowledge
 * bases, resolves an id and a version (or the latest version) to one entry with its cedent, loads
 * an entry's details, and deploys or undeploys files. Lookups either scan getContents or call
 * findLatest, comparing the decoded REST id and version as strings, and throw not-found or
 * not-unique exceptions when zero or several entries match. Undeploy resolves the request and
 * checks its cedent before calling the repository, then maps repository failures to this package's
 * exceptions.
 */
package com.weldatec.reflex.ras.rest.service.knowledgebase;

import com.weldatec.reflex.ras.api.knowledgebase.KnowledgeBaseId;
import com.weldatec.reflex.ras.rest.model.KnowledgeBaseDeploymentResult;
import com.weldatec.reflex.ras.rest.model.KnowledgeBaseInfo;
import com.weldatec.reflex.ras.rest.model.KnowledgeBaseList;
import com.weldatec.reflex.ras.rest.model.KnowledgeBaseVersion;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.IncompatibleKnowledgeBaseException;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBase;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBaseCloseException;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBaseRepository;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.Version;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RestKnowledgeBaseService {
  private static final Logger log = LoggerFactory.getLogger(RestKnowledgeBaseService.class);

  @Autowired
  private KnowledgeBaseRepository knowledgeBaseRepository;
  private static final Logger LOG = LoggerFactory.getLogger(RestKnowledgeBaseService.class);


  /**
   * Pairs every deployed description with the ids that findLatest reports for its knowledge base,
   * gathered in a HashSet. findLatest is called once per description, so a knowledge base with
   * several versions is queried several times.
   */
  public KnowledgeBaseList getKnowledgeBases() {
    Collection<KnowledgeBase.Description> availableKnowledgeBases = knowledgeBaseRepository.getContents();

    Set<KnowledgeBaseId> latestKnowledgeBaseIds = new HashSet<>();
    for (KnowledgeBase.Description knowledgeBase : availableKnowledgeBases) {
      latestKnowledgeBaseIds.addAll(knowledgeBaseRepository
          .findLatest(knowledgeBase.getId().getKnowledgeBase())
          .stream()
          .map(KnowledgeBase::getId)
          .collect(Collectors.toList()));
    }

    return KnowledgeBaseList.from(latestKnowledgeBaseIds, availableKnowledgeBases).create();
  }


  public KnowledgeBaseInfo resolveKnowledgeBase(
      com.weldatec.reflex.ras.rest.model.KnowledgeBaseId knowledgeBaseId,
      KnowledgeBaseVersion knowledgeBaseVersion) throws KnowledgeBaseNotFoundException {
    // For the latest version findLatest must yield exactly one entry: more than one is ambiguous
    // and none is not found.
    if (knowledgeBaseVersion.isLatest()) {
      Collection<KnowledgeBase> latestKnowledgeBaseIds =
          knowledgeBaseRepository.findLatest(knowledgeBaseId.decoded());
      if (latestKnowledgeBaseIds.size() > 1) {
        throw new KnowledgeBaseIdAndVersionNotUniqueException(knowledgeBaseId,
            knowledgeBaseVersion);
      }

      KnowledgeBaseId rasKnowledgeBase = latestKnowledgeBaseIds.stream().findFirst()
          .map(KnowledgeBase::getId).orElseThrow(
              () -> new KnowledgeBaseNotFoundException(knowledgeBaseId, knowledgeBaseVersion));

      String rasKnowledgeBaseId = rasKnowledgeBase.getId();
      // Null when the found entry carries no version.
      String rasKnowledgeBaseVersion =
          rasKnowledgeBase.getVersion().transform(Version::toString).orNull();
      String rasCedentId = rasKnowledgeBase.getCedentId();

      // The found entry's id must equal the requested one; otherwise control falls through to the
      // not-found throw at the end.
      if (knowledgeBaseId.decoded().equals(rasKnowledgeBaseId)) {
        // The latest marker is replaced by the concrete version text. For example, a request for
        // the latest kb-a whose newest entry is 2.1 returns version 2.1 with that entry's cedent.
        KnowledgeBaseVersion resolvedKnowledgeBaseVersion =
            new KnowledgeBaseVersion(rasKnowledgeBaseVersion, false);
        return new KnowledgeBaseInfo(knowledgeBaseId, resolvedKnowledgeBaseVersion, rasCedentId);
      }
    } else {
      // For an explicit version, every deployed entry is scanned and all with equal id and version
      // strings are collected, so the same pair under two cedents is caught as not unique.
      List<KnowledgeBaseInfo> results = new ArrayList<>();
      for (KnowledgeBase.Description rasKnowledgeBaseMetadata : knowledgeBaseRepository.getContents()) {
        String rasKnowledgeBaseId = rasKnowledgeBaseMetadata.getId().getKnowledgeBase();
        String rasKnowledgeBaseVersion = rasKnowledgeBaseMetadata.getId().getVersion();
        String rasCedentId = rasKnowledgeBaseMetadata.getId().getCedent();

        if (knowledgeBaseId.decoded().equals(rasKnowledgeBaseId)
            && knowledgeBaseVersion.decoded().equals(rasKnowledgeBaseVersion)) {
          results.add(
              new KnowledgeBaseInfo(knowledgeBaseId, knowledgeBaseVersion, rasCedentId));
        }
      }
      if (results.size() > 1) {
        throw new KnowledgeBaseIdAndVersionNotUniqueException(knowledgeBaseId,
            knowledgeBaseVersion);
      }
      if (results.size() == 1) {
        return results.get(0);
      }
    }

    throw new KnowledgeBaseNotFoundException(knowledgeBaseId, knowledgeBaseVersion);
  }

  /**
   * True only if the id and version resolve and the resolved cedent equals the requested one. A
   * not-unique exception is not caught here and propagates.
   */
  boolean isKnowledgeBaseAvailable(KnowledgeBaseInfo knowledgeBase) {
    KnowledgeBaseInfo resolvedKnowledgeBase;
    try {
      resolvedKnowledgeBase = resolveKnowledgeBase(knowledgeBase.getId(),
          knowledgeBase.getVersion());
    } catch (KnowledgeBaseNotFoundException e) {
      return false;
    }

    return resolvedKnowledgeBase.getCedent().equals(knowledgeBase.getCedent());
  }

  public boolean isAnyKnowledgeBaseAvailable() {
    return !knowledgeBaseRepository.getAll().isEmpty();
  }

  /**
   * Returns details of the first deployed entry whose id and version strings equal the decoded
   * request. The cedent is not compared, so with duplicates the first in repository order wins.
   */
  public com.weldatec.reflex.ras.rest.model.KnowledgeBase getKnowledgeBase(
      com.weldatec.reflex.ras.rest.model.KnowledgeBaseId knowledgeBaseId,
      KnowledgeBaseVersion knowledgeBaseVersion) {
    for (KnowledgeBase.Description knowledgeBaseDescription : knowledgeBaseRepository.getContents()) {
      String currentKnowledgeBaseId =
          knowledgeBaseDescription.getId().getKnowledgeBase();
      String currentKnowledgeBaseVersion = knowledgeBaseDescription.getId().getVersion();

      if (knowledgeBaseId.decoded().equals(currentKnowledgeBaseId) && knowledgeBaseVersion.decoded()
          .equals(currentKnowledgeBaseVersion)) {
        return com.weldatec.reflex.ras.rest.model.KnowledgeBase.from(knowledgeBaseDescription)
            .create();
      }
    }

    throw new KnowledgeBaseNotFoundException(knowledgeBaseId, knowledgeBaseVersion);
  }

  /**
   * Finds the newest version through findLatest, then loads its details through getKnowledgeBase
   * using that concrete version.
   */
  public com.weldatec.reflex.ras.rest.model.KnowledgeBase getLatestKnowledgeBase(
      com.weldatec.reflex.ras.rest.model.KnowledgeBaseId knowledgeBaseId) {
    Collection<KnowledgeBaseId> latestKnowledgeBaseIds =
        knowledgeBaseRepository.findLatest(knowledgeBaseId.decoded()).stream()
            .map(KnowledgeBase::getId).collect(Collectors.toList());

    if (latestKnowledgeBaseIds.isEmpty()) {
      throw new KnowledgeBaseNotFoundException(knowledgeBaseId, KnowledgeBaseVersion.latest);
    }
    if (latestKnowledgeBaseIds.size() > 1) {
      throw new KnowledgeBaseIdAndVersionNotUniqueException(knowledgeBaseId,
          KnowledgeBaseVersion.latest);
    }

    KnowledgeBaseId rasLatestknowledgeBaseId = latestKnowledgeBaseIds.stream().findFirst().get();

    // An entry without a version cannot become a concrete version, so it counts as not found.
    if (!rasLatestknowledgeBaseId.getVersion().isPresent()) {
      throw new KnowledgeBaseNotFoundException(knowledgeBaseId, KnowledgeBaseVersion.latest);
    }

    // Rejects a findLatest result whose id differs from the requested one.
    if (!knowledgeBaseId.decoded().equals(rasLatestknowledgeBaseId.getId())) {
      throw new KnowledgeBaseNotFoundException(knowledgeBaseId, KnowledgeBaseVersion.latest);
    }

    KnowledgeBaseVersion knowledgeBaseVersion = new KnowledgeBaseVersion(
        rasLatestknowledgeBaseId.getVersion().transform(Version::toString).get(), false);
    return getKnowledgeBase(knowledgeBaseId, knowledgeBaseVersion);
  }

  public KnowledgeBaseDeploymentResult undeployKnowledgeBase(KnowledgeBaseInfo knowledgeBase)
      throws InvalidKnowledgeBaseVersionException, KnowledgeBaseNotFoundException,
      KnowledgeBaseFileIOException, KnowledgeBaseFileSecurityException {

    // Undeploy needs a concrete version, so a missing version or the latest marker is rejected
    // before the repository is touched.
    if (!knowledgeBase.hasVersion() || knowledgeBase.getVersion().isLatest()) {
      throw new InvalidKnowledgeBaseVersionException(knowledgeBase.getVersion());
    }
    // Also checks the cedent, so a request naming the wrong cedent is reported as not found.
    if (!isKnowledgeBaseAvailable(knowledgeBase)) {
      throw new KnowledgeBaseNotFoundException(knowledgeBase);
    }
    String filename = knowledgeBase.toFilename();

    try {
      // Repository failures are mapped: an invalid version becomes this package's version
      // exception, a close failure a file I/O exception, and a SecurityException a
      // deletion-refused exception naming the file.
      knowledgeBaseRepository.undeploy(knowledgeBase.convert().toRASKnowledgeBaseId());
    } catch (com.weldatec.reflex.ras.runtime.repository.knowledgebase.InvalidKnowledgeBaseVersionException e) {
      throw new InvalidKnowledgeBaseVersionException(knowledgeBase.getVersion());
    } catch (KnowledgeBaseCloseException e) {
      String msg = String.format("Failed to close knowledge base '%s'", knowledgeBase.toFilename());
      throw new KnowledgeBaseFileIOException(msg, e);
    } catch (SecurityException e) {
      throw KnowledgeBaseFileSecurityException.deletionFailed(filename, e);
    }

    return KnowledgeBaseDeploymentResult.undeployed(knowledgeBase);
  }

  /**
   * Reports the id the repository assigned to the deployed file. A SecurityException becomes a
   * write-refused exception naming the path, and an incompatible knowledge base is logged with its
   * path and rethrown unchanged.
   */
  public KnowledgeBaseDeploymentResult deployKnowledgeBase(Path kbFile) {
    try {
      KnowledgeBaseId knowledgeBaseId = knowledgeBaseRepository.deploy(kbFile);
      KnowledgeBaseInfo kbInfo = KnowledgeBaseInfo.from(knowledgeBaseId).create();
      return KnowledgeBaseDeploymentResult.deployed(kbInfo);
    } catch (SecurityException e) {
      throw KnowledgeBaseFileSecurityException.writeFailed(kbFile.toString(), e);
    } catch (IncompatibleKnowledgeBaseException e) {
      LOG.warn("Incompatible knowledge base detected at path {}!", kbFile.toString(), e);
      throw e;
    }
  }
}
