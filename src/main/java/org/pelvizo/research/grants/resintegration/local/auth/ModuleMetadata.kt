/*
 * Declares a separate Spring Modulith module for local-tenant authentication.
 */
package org.pelvizo.research.grants.resintegration.local.auth

import org.springframework.modulith.ApplicationModule

@ApplicationModule(id = "ResLocalIntegrationAuth", displayName = "LocalAuth")
class ModuleMetadata {
}
