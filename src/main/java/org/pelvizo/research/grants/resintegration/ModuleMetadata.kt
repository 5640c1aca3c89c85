/*
 * Declares the resintegration Spring Modulith module and limits its allowed dependencies to the SP
 * auth, platform auth and tenancy modules.
 */
package org.pelvizo.research.grants.resintegration

import org.springframework.modulith.ApplicationModule

@ApplicationModule(
    id = "resintegration",
    displayName = "Pelvizo Research Integration",
    allowedDependencies = [
        "resintegration.sp.auth",
        "resintegration.platform.auth",
        "sys::tenancy",
    ]
)
class ModuleMetadata {
}
