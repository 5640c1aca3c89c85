package org.pelvizo.research.grants.sys.service

import org.pelvizo.research.grants.sys.tenancy.TenancyService
import org.springframework.boot.actuate.health.Health
import org.springframework.boot.actuate.health.HealthIndicator

/**
 * Reports the service of the client UP when it is connected and DOWN when it is not, with the
 * client's ServiceInfo and the tenant's external system as details.
 */
abstract class AbstractExternalServiceHealthCheck(
    private val client: StandardWebServiceClient,
    private val tenancyService: TenancyService,
) : HealthIndicator {
    override fun health(): Health {
        val serviceInfo = client.serviceInfo()
        return (if (serviceInfo.connected) Health.up() else Health.down())
            .withDetail("serviceInfo", serviceInfo)
            .withDetail("externalSystem", tenancyService.getExternalSystemType())
            .build()
    }
}
