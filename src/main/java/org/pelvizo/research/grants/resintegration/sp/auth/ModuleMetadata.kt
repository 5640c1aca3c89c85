package org.pelvizo.research.grants.resintegration.sp.auth

import org.springframework.modulith.ApplicationModule

/**
 * Declares this package as the nested Modulith module resintegration.sp.auth.
 */
@ApplicationModule
class ModuleMetadata {
}
