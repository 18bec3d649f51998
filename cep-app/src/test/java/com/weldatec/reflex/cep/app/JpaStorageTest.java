package com.weldatec.reflex.cep.app;

import org.springframework.test.context.TestPropertySource;

/**
 * The jobs with both repositories in JPA mode (the shipped in-memory H2 data source).
 */
@TestPropertySource(properties = {
        "com.weldatec.reflex.cep.storage.riskassessment.mode=jpa",
        "com.weldatec.reflex.cep.storage.suspendedriskassessment.mode=jpa"})
class JpaStorageTest extends CepJobsTest {
}
