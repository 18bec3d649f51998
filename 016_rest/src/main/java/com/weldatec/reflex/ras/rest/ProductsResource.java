package com.weldatec.reflex.ras.rest;

import com.weldatec.reflex.ras.rest.model.Language;
import com.weldatec.reflex.ras.rest.model.ProductSearchResult;
import com.weldatec.reflex.ras.rest.service.product.ProductSearchService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Resource to search for the products of a knowledge base; ContextMapping makes
 * ResourceContextHandler resolve the knowledge base from the path, which ProductSearchService
 * reads from the RequestContext.
 */
@Controller
@ContextMapping
public class ProductsResource {

  @Autowired
  private ProductSearchService productSearchService;

  @RequestMapping(value = "/knowledgebases/{knowledgebaseId}/versions/{knowledgebaseVersionId}/products",
      method = RequestMethod.GET, produces = "application/json; charset=utf-8")
  @ResponseStatus(HttpStatus.OK)
  @ResponseBody
  public ProductSearchResult searchProducts(@PathVariable final String knowledgebaseId,
                                            @PathVariable final String knowledgebaseVersionId,
                                            @RequestParam("language") final Language language) {
    return productSearchService.searchProducts(language);
  }

}
