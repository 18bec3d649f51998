/*
 * Handles product changes for a risk assessment. The body is validated with both the default and
 * ValidAssessmentRequired groups before the method runs; then RiskAssessmentService applies the
 * requested products to the given assessment. The result is returned with links built for the
 * knowledge base held in RequestContext. Product, rider and assessment failures are rethrown as
 * InvalidRequestBodyException carrying the request body.
 */
package com.weldatec.reflex.ras.rest;

import com.weldatec.reflex.ras.api.assessment.RequestValidationException;
import com.weldatec.reflex.ras.rest.common.validation.group.ValidAssessmentRequired;
import com.weldatec.reflex.ras.rest.model.Link;
import com.weldatec.reflex.ras.rest.model.ProductChange;
import com.weldatec.reflex.ras.rest.model.RiskAssessment;
import com.weldatec.reflex.ras.rest.service.product.InvalidProductRiderException;
import com.weldatec.reflex.ras.rest.service.product.ProductNotFoundException;
import com.weldatec.reflex.ras.rest.service.product.RiderNotFoundException;
import com.weldatec.reflex.ras.rest.service.risk.InvalidRiskAssessmentException;
import com.weldatec.reflex.ras.rest.service.risk.RiskAssessmentService;

import javax.validation.groups.Default;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
@ContextMapping
public class ProductChangeResource {

  @Autowired
  private RiskAssessmentService riskAssessmentService;

  @RequestMapping(value = "/knowledgebases/{id}/versions/{version}/productchange", method = RequestMethod.POST, produces = "application/json; charset=utf-8", consumes = "application/json")
  @ResponseStatus(value = HttpStatus.OK)
  @ResponseBody
  public RiskAssessment performProductChange(@PathVariable("id") String encodedKnowledgeBaseId,
      @PathVariable("version") String encodedKnowledgeBaseVersion,
      @RequestBody @Validated({ Default.class, ValidAssessmentRequired.class }) ProductChange productChange) {
    try {
      RiskAssessment changedRiskAssessment = riskAssessmentService.changeProductConfiguration(
          productChange.getRiskAssessment(), productChange.getProducts());
      // Only the link to process the risk assessment is enabled; the change, product-search and
      // factor-search links are switched off. RequestContext.getKnowledgeBase() returns null when
      // nothing has set it on this thread.
      changedRiskAssessment.setLinks(Link.LinkListBuilder.links().context(RequestContext.getKnowledgeBase()).linkToProcessRiskAssessment(true)
          .linkToChangeProducts(false).linkToSearchProducts(false, null).linkToSearchAssessmentFactors(false, null, null).build());

      return changedRiskAssessment;
    } catch (ProductNotFoundException e) {
      throw new InvalidRequestBodyException(productChange, e);
    } catch (RiderNotFoundException e) {
      throw new InvalidRequestBodyException(productChange, e);
    } catch (InvalidProductRiderException e) {
      throw new InvalidRequestBodyException(productChange, e);
    } catch (InvalidRiskAssessmentException e) {
      throw new InvalidRequestBodyException(productChange, e);
    } catch (RequestValidationException validationException) {
      // reuse the request body error message format as the backwards compatible message
      validationException.setBackwardsCompatibleMessage(new InvalidRequestBodyException(productChange, new InvalidRiskAssessmentException(
          validationException)).getMessage());

      // The original exception is rethrown, not wrapped, and now carries the message built from
      // its errors in the request body format.
      throw validationException;
    }
  }
}
