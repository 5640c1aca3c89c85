package org.pelvizo.research.grants.sys.service

import org.springframework.modulith.NamedInterface
import org.springframework.modulith.PackageInfo

/**
 * Exposes this package to other modules as the named interface "service" of sys.
 */
@PackageInfo
@NamedInterface("service")
class NamedInterfaceMetadata {
}
