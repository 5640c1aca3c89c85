/*
 * Calls the SP Core Auth HTTP service: it looks up the user for a bearer token, probes a health
 * endpoint, and describes itself as a service entry. Every URL is built by appending a fixed path
 * to the configured base URI, and each call builds a fresh RestClient from the injected builder.
 */
package org.pelvizo.research.grants.resintegration.sp.auth.internal.client

import org.apache.logging.log4j.kotlin.Logging
import org.pelvizo.research.grants.resintegration.sp.auth.ResSpAuthUser
import org.pelvizo.research.grants.sys.Open
import org.pelvizo.research.grants.sys.service.ServiceCategory
import org.pelvizo.research.grants.sys.service.ServiceInfo
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.beans.factory.annotation.Value
import org.springframework.cache.annotation.Cacheable
import org.springframework.http.HttpHeaders
import org.springframework.stereotype.Service
import org.springframework.web.client.HttpClientErrorException
import org.springframework.web.client.RestClient
import org.springframework.web.util.UriComponentsBuilder

@Service
@Open
class ResSpAuthRestClientImpl(
    @Autowired val restClientBuilder: RestClient.Builder,
    @Value("\${resintegration.sp.auth.uri:https://sp-test.example}") val uri: String
) : ResSpAuthRestClient, Logging {
    /**
     * Results are cached per token string; sync = true makes concurrent lookups for the same token
     * share one remote call.
     */
    @Cacheable(cacheNames = ["spAuthUser"], key = "#token", sync = true)
    override fun current(token: String): ResSpAuthUser? {
        val currentUrl = UriComponentsBuilder.fromUriString(
            serviceUri()
        ).path("/api/v1/users/current").build().toUriString()

        return try {
            restClientBuilder.build().get().uri(currentUrl).header(
                HttpHeaders.AUTHORIZATION,
                "Bearer $token"
            ).retrieve().body(ResSpAuthUser::class.java)
        } catch (ex: HttpClientErrorException.Unauthorized) {
            // Token was not authorized
            logger.debug("Unauthorized request to Core Auth", ex)
            null
        }
    }

    override fun serviceUri(): String = uri

    override fun isConnectedThrowing(): Boolean {
        val healthUrl = UriComponentsBuilder.fromUriString(
            serviceUri()
        ).path("/cor/main/api/v1/health/integrity").build().toUriString()

        // RestClient's retrieve() throws on 4xx and 5xx by default, so failures surface as
        // exceptions rather than as false.
        return restClientBuilder.build().get().uri(healthUrl).retrieve().toBodilessEntity().statusCode.is2xxSuccessful
    }

    /**
     * Each call runs a live connectivity check through isConnected(), so building this info costs
     * a network request.
     */
    override fun serviceInfo(): ServiceInfo {
        return ServiceInfo(
            serviceId(),
            "SP Core Auth",
            isConnected(),
            "This is the Pelvizo SP Core Auth Service.",
            serviceUri(),
            ServiceCategory.PELVIZO
        )
    }

    override fun serviceId(): String = "SPCOREAUTH"
}
