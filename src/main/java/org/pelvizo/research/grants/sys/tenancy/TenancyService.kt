/*
 * Names the external system the tenant uses: SP, PLATFORM or LOCAL.
 */
package org.pelvizo.research.grants.sys.tenancy

interface TenancyService {
    fun getExternalSystemType(): ExternalSystem

    enum class ExternalSystem { SP, PLATFORM, LOCAL }
}
