package org.pelvizo.research.grants.sys.tenancy

import org.springframework.modulith.NamedInterface
import org.springframework.modulith.PackageInfo

/**
 * Exposes this package to other modules as the named interface "tenancy" of sys.
 */
@PackageInfo
@NamedInterface("tenancy")
class NamedInterfaceMetadata {
}
