/*
 * Fails when Modulith finds cycles between modules or use of another module's unexposed types.
 */
package org.pelvizo.research.grants

import org.junit.jupiter.api.Test
import org.springframework.modulith.core.ApplicationModules

class ModularityTest {
    @Test
    fun `modules depend only on what they allow`() {
        // Builds the module model from the packages under GrantsApplication and checks every
        // dependency between modules.
        ApplicationModules.of(GrantsApplication::class.java).verify()
    }
}
