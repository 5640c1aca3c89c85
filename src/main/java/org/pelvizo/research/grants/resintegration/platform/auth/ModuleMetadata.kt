package org.pelvizo.research.grants.resintegration.platform.auth

import org.springframework.modulith.ApplicationModule

/**
 * Declares this package as the nested Modulith module resintegration.platform.auth.
 */
@ApplicationModule
class ModuleMetadata {
}
