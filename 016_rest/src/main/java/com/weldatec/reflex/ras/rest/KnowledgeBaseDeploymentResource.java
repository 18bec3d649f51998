/*
 * Handles uploading and removing knowledge bases over HTTP. A POST checks the multipart "file"
 * part and its content type, then hands the upload to FileSystemService.withTempFile, whose
 * callback deploys the given path through RestKnowledgeBaseService. A DELETE parses the id and
 * version path variables, refuses the "latest" alias, resolves the concrete knowledge base and
 * undeploys it. Service exceptions are translated into resource-level exceptions such as
 * InvalidPathVariableException, ResourceNotFoundException and ResourceAccessControlException.
 */
package com.weldatec.reflex.ras.rest;

import com.weldatec.reflex.ras.rest.model.KnowledgeBaseDeploymentResult;
import com.weldatec.reflex.ras.rest.model.KnowledgeBaseId;
import com.weldatec.reflex.ras.rest.model.KnowledgeBaseInfo;
import com.weldatec.reflex.ras.rest.model.KnowledgeBaseVersion;
import com.weldatec.reflex.ras.rest.service.io.FileSystemService;
import com.weldatec.reflex.ras.rest.service.knowledgebase.InvalidKnowledgeBaseVersionException;
import com.weldatec.reflex.ras.rest.service.knowledgebase.KnowledgeBaseFileSecurityException;
import com.weldatec.reflex.ras.rest.service.knowledgebase.KnowledgeBaseNotFoundException;
import com.weldatec.reflex.ras.rest.service.knowledgebase.RestKnowledgeBaseService;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.multipart.MultipartFile;

@Controller
public class KnowledgeBaseDeploymentResource {

  @Autowired
  private RestKnowledgeBaseService restKnowledgeBaseService;

  @Autowired
  private FileSystemService fileSystemService;

  @RequestMapping(value = "/knowledgebases", method = RequestMethod.POST, produces = "application/json; charset=utf-8")
  @ResponseStatus(value = HttpStatus.CREATED)
  @ResponseBody
  public KnowledgeBaseDeploymentResult deployKnowledgeBase(@RequestParam("file") MultipartFile file) {
    // Each check throws InvalidRequestPartException naming the "file" part.
    if (file == null) {
      throw new InvalidRequestPartException("file", "Missing part.");
    } else {
      String contentType = file.getContentType();
      if (contentType == null) {
        throw new InvalidRequestPartException("file", "Missing content-type.");
      } else {
        // Only application/octet-stream and application/java-archive pass. MediaType equality also
        // compares parameters, so a header with extra parameters is rejected, and parseMediaType
        // throws InvalidMediaTypeException on a malformed header.
        if ((!MediaType.parseMediaType(contentType).equals(MediaType.APPLICATION_OCTET_STREAM))
            && (!MediaType.parseMediaType(contentType).equals(MediaType.parseMediaType("application/java-archive")))) {
          throw new InvalidRequestPartException("file", "Illegal content-type, expected 'application/octet-stream'."
              + " [content-type:" + contentType + "]");
        }
      }
    }

    try {
      return fileSystemService
          .withTempFile(file, (path) -> restKnowledgeBaseService.deployKnowledgeBase(path));
    } catch (KnowledgeBaseFileSecurityException e) {
      // Security failures become ResourceAccessControlException; I/O failures from the temp-file
      // handling are rethrown unchecked.
      throw new ResourceAccessControlException(e);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  @RequestMapping(value = "/knowledgebases/{id}/versions/{version}", method = RequestMethod.DELETE, produces = "application/json; charset=utf-8")
  @ResponseStatus(value = HttpStatus.OK)
  @ResponseBody
  public KnowledgeBaseDeploymentResult undeployKnowledgeBase(@PathVariable("id") String encodedId, @PathVariable("version") String encodedVersion) {
    try {
      // Both constructors may throw the Illegal...Exception types caught below.
      KnowledgeBaseId knowledgeBaseId = new KnowledgeBaseId(encodedId, true);
      KnowledgeBaseVersion knowledgeBaseVersion = new KnowledgeBaseVersion(encodedVersion, true);

      // the "latest" version alias cannot be undeployed
      if (knowledgeBaseVersion.isLatest()) {
        throw new InvalidKnowledgeBaseVersionException(knowledgeBaseVersion);
      }

      // Resolving before undeploying turns an unknown id or version into
      // KnowledgeBaseNotFoundException, and so into ResourceNotFoundException.
      KnowledgeBaseInfo knowledgeBase = restKnowledgeBaseService.resolveKnowledgeBase(knowledgeBaseId, knowledgeBaseVersion);

      return restKnowledgeBaseService.undeployKnowledgeBase(knowledgeBase);
    } catch (IllegalKnowledgeBaseIdException e) {
      throw new InvalidPathVariableException("id", e);
    } catch (IllegalKnowledgeBaseVersionException | InvalidKnowledgeBaseVersionException e) {
      throw new InvalidPathVariableException("version", e);
    } catch (KnowledgeBaseNotFoundException e) {
      throw new ResourceNotFoundException(e);
    } catch (KnowledgeBaseFileSecurityException e) {
      throw new ResourceAccessControlException(e);
    }
  }
}
