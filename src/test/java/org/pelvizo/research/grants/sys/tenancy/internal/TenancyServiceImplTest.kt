/*
 * Checks the lookup directly against a MockEnvironment, with no Spring context: an empty
 * environment yields the default SP, and the string PLATFORM converts to the enum constant of that
 * name.
 */
package org.pelvizo.research.grants.sys.tenancy.internal

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.pelvizo.research.grants.sys.tenancy.TenancyService.ExternalSystem
import org.springframework.mock.env.MockEnvironment

class TenancyServiceImplTest {
    @Test
    fun `the external system is the setting, SP when unset`() {
        assertEquals(ExternalSystem.SP, TenancyServiceImpl(MockEnvironment()).getExternalSystemType())
        val platform = MockEnvironment().withProperty("sys.tenancy.external-system", "PLATFORM")
        assertEquals(ExternalSystem.PLATFORM, TenancyServiceImpl(platform).getExternalSystemType())
    }
}
