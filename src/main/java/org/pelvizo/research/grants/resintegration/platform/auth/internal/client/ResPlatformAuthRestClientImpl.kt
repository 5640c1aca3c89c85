/*
 * Resolves a bearer token to a platform user by calling the auth service's current-user endpoint,
 * and reports whether the service is reachable through a health endpoint. Each request builds a
 * fresh RestClient from the injected builder against the configured base uri. That base uri is
 * exposed by serviceUri and also feeds serviceInfo.
 */
package org.pelvizo.research.grants.resintegration.platform.auth.internal.client

import org.apache.logging.log4j.kotlin.Logging
import org.pelvizo.research.grants.resintegration.platform.auth.ResPlatformAuthUser
import org.pelvizo.research.grants.sys.Open
import org.pelvizo.research.grants.sys.service.ServiceCategory
import org.pelvizo.research.grants.sys.service.ServiceInfo
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.beans.factory.annotation.Value
import org.springframework.cache.annotation.Cacheable
import org.springframework.stereotype.Service
import org.springframework.web.client.HttpClientErrorException
import org.springframework.web.client.RestClient
import org.springframework.web.util.UriComponentsBuilder

@Service
@Open
class ResPlatformAuthRestClientImpl(
    @Autowired
    val restClientBuilder: RestClient.Builder,
    @Value("\${resintegration.platform.auth.uri:https://platform-sandbox.example}")
    val uri: String,
): ResPlatformAuthRestClient, Logging
{
    // Results are cached per token, and sync makes concurrent lookups for the same token wait on
    // one remote call instead of each issuing their own.
    @Cacheable("platformAuthUser", key = "#token", sync = true)
    override fun current(token: String): ResPlatformAuthUser? {
        return try {
            restClientBuilder
                .build()
                .get()
                .uri(
                    UriComponentsBuilder.fromUriString(serviceUri())
                        .path("/api/v1/users/current")
                        .build()
                        .toUriString()
                )
                .header("Authorization", "Bearer $token")
                .retrieve()
                .body(ResPlatformAuthUser::class.java)
        } catch (ex: HttpClientErrorException.Unauthorized) {
            // Only a 401 is turned into null; other client or server errors propagate to the
            // caller.
            logger.debug("Unauthorized request to Core Auth", ex)
            null
        }
    }

    override fun serviceUri(): String {
        return uri
    }

    // Sends no Authorization header, and an error status from retrieve surfaces as an exception
    // rather than a false result.
    override fun isConnectedThrowing(): Boolean {
        return restClientBuilder
            .build()
            .get()
            .uri(
                UriComponentsBuilder.fromUriString(serviceUri())
                    .path("/cor/main/api/v1/health")
                    .build()
                    .toUriString()
            )
            .retrieve()
            .toBodilessEntity()
            .statusCode.is2xxSuccessful
    }

    // isConnected is evaluated each time this info is built.
    override fun serviceInfo() = ServiceInfo(
        serviceId(),
        "Platform Core Auth",
        isConnected(),
        "This is the Pelvizo Platform Core Auth Service.",
        serviceUri(),
        ServiceCategory.PELVIZO,
    )

    override fun serviceId() = "PLTCOREAUTH"
}
