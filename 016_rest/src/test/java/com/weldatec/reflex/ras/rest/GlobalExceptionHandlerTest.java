package com.weldatec.reflex.ras.rest;

import static org.mockito.Mockito.mock;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.weldatec.reflex.ras.rest.problem.ProblemDetailsFactory;
import com.weldatec.reflex.ras.rest.service.knowledgebase.RestKnowledgeBaseService;
import com.weldatec.reflex.ras.runtime.repository.knowledgebase.KnowledgeBaseRepository;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * Resources over an empty knowledge base repository: an unknown knowledge base answers 404, a
 * malformed id or version 400, both directly in a resource and in the ResourceContextHandler.
 */
class GlobalExceptionHandlerTest {

    private MockMvc mockMvc;

    @BeforeEach
    void setUp() {
        RestKnowledgeBaseService restKnowledgeBaseService = new RestKnowledgeBaseService();
        ReflectionTestUtils.setField(restKnowledgeBaseService, "knowledgeBaseRepository", mock(KnowledgeBaseRepository.class));
        KnowledgeBasesResource knowledgeBasesResource = new KnowledgeBasesResource();
        ReflectionTestUtils.setField(knowledgeBasesResource, "restKnowledgeBaseService", restKnowledgeBaseService);
        ResourceContextHandler resourceContextHandler = new ResourceContextHandler();
        ReflectionTestUtils.setField(resourceContextHandler, "restKnowledgeBaseService", restKnowledgeBaseService);

        mockMvc = MockMvcBuilders.standaloneSetup(knowledgeBasesResource, new ProductsResource())
                .setControllerAdvice(new GlobalExceptionHandler(new ProblemDetailsFactory()))
                .addInterceptors(resourceContextHandler)
                .build();
    }

    @Test
    void unknownKnowledgeBaseIsNotFound() throws Exception {
        mockMvc.perform(get("/knowledgebases/kb/versions/1-0-0"))
                .andExpect(status().isNotFound())
                .andExpect(content().string(Matchers.containsString("Knowledge base could not be found.")));
        mockMvc.perform(get("/knowledgebases/kb/versions/latest/products").param("language", "de"))
                .andExpect(status().isNotFound());
    }

    @Test
    void invalidPathVariableIsBadRequest() throws Exception {
        mockMvc.perform(get("/knowledgebases/kb/versions/1.0"))
                .andExpect(status().isBadRequest())
                .andExpect(content().string(Matchers.startsWith("Invalid URL path variable: version:")));
        mockMvc.perform(get("/knowledgebases/a~2/versions/1-0-0"))
                .andExpect(status().isBadRequest())
                .andExpect(content().string(Matchers.startsWith("Invalid URL path variable: id:")));
        mockMvc.perform(get("/knowledgebases/a~2/versions/1-0-0/products").param("language", "de"))
                .andExpect(status().isBadRequest())
                .andExpect(content().string(Matchers.startsWith("Invalid URL path variable: knowledgeBaseId:")));
    }
}
