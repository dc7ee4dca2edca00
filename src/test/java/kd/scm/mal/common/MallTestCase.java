/*
 * Base class for the mall tests: starts the platform server once per class and stops it
 * afterwards, resets the request context and reloads in-memory data before each test, and compares
 * decimal amounts by value.
 */
package kd.scm.mal.common;

import java.io.IOException;
import java.math.BigDecimal;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

import static org.junit.jupiter.api.Assertions.assertEquals;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.MemoryStore;
import platformstub.PlatformStandInServer;

/** The host's part, as the start does it: user 1, org 100, fresh seed data, the platform stand-in. */
abstract class MallTestCase {
    static PlatformStandInServer platform;

    @BeforeAll
    static void startPlatform() throws IOException {
        platform = PlatformStandInServer.start();
    }

    @AfterAll
    static void stopPlatform() {
        platform.stop();
    }

    @BeforeEach
    void loadSeed() {
        RequestContext.get().setCurrUserId(1L);
        RequestContext.get().setOrgId(100L);
        // Reloading before each test keeps rows written by one test from leaking into the next.
        MemoryStore.load();
    }

    static void assertAmount(String expected, Object actual) {
        // compareTo ignores scale, so 2 equals 2.00; going through String.valueOf lets Integer,
        // BigDecimal or String actual values all be compared.
        assertEquals(0, new BigDecimal(expected).compareTo(new BigDecimal(String.valueOf(actual))),
                "expected " + expected + " but was " + actual);
    }
}
