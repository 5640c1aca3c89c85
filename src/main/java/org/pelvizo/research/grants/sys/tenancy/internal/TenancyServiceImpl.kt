/*
 * Reads the tenant's external system from the Spring Environment on every call, with nothing
 * cached, so a changed property shows on the next call.
 */
package org.pelvizo.research.grants.sys.tenancy.internal

import org.pelvizo.research.grants.sys.tenancy.TenancyService
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.core.env.Environment
import org.springframework.stereotype.Service

/**
 * The tenant's external system is the setting sys.tenancy.external-system, SP when it is unset.
 */
@Service
class TenancyServiceImpl(
    @Autowired private val environment: Environment
) : TenancyService {
    /**
     * A value that matches no constant throws in the conversion; the SP fallback applies only when
     * the property is absent.
     */
    override fun getExternalSystemType(): TenancyService.ExternalSystem = environment.getProperty(
        "sys.tenancy.external-system",
        TenancyService.ExternalSystem::class.java,
        TenancyService.ExternalSystem.SP
    )
}
