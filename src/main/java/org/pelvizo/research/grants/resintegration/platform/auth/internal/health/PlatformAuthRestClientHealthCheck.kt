/*
 * Registers a Spring component that checks the health of the platform auth REST client, passing
 * that client and the tenancy service to the shared external-service health check base class,
 * which does all of the work.
 */
package org.pelvizo.research.grants.resintegration.platform.auth.internal.health

import org.pelvizo.research.grants.resintegration.platform.auth.internal.client.ResPlatformAuthRestClient
import org.pelvizo.research.grants.sys.service.AbstractExternalServiceHealthCheck
import org.pelvizo.research.grants.sys.tenancy.TenancyService
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class PlatformAuthRestClientHealthCheck(
    @Autowired resPlatformAuthRestClient : ResPlatformAuthRestClient,
    @Autowired tenancyService: TenancyService
) : AbstractExternalServiceHealthCheck(resPlatformAuthRestClient, tenancyService)
