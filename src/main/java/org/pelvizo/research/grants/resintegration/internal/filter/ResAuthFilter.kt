/*
 * Sends each request to the SP or platform authentication filter service, chosen by the current
 * tenant's external system type. Requests whose URI fully matches an excluded pattern bypass this
 * routing, and OncePerRequestFilter passes them straight down the chain. The chosen service
 * receives the filter chain, so whether the request goes on is up to that service.
 */
package org.pelvizo.research.grants.resintegration.internal.filter

import jakarta.servlet.FilterChain
import jakarta.servlet.http.HttpServletRequest
import jakarta.servlet.http.HttpServletResponse
import org.pelvizo.research.grants.resintegration.platform.auth.ResPlatformAuthFilterService
import org.pelvizo.research.grants.resintegration.sp.auth.ResSpAuthFilterService
import org.pelvizo.research.grants.sys.tenancy.TenancyService
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component
import org.springframework.web.filter.OncePerRequestFilter

@Component
class ResAuthFilter(
    @Autowired private val resSpAuthFilterService: ResSpAuthFilterService,
    @Autowired private val resPlatformAuthFilterService: ResPlatformAuthFilterService,
    @Autowired private val tenancyService: TenancyService,
    private val excludedUrls: Set<String> = setOf("/actuator/health", "/favicon.ico")
) : OncePerRequestFilter() {
    // Each excluded URL is a regex matched against the whole request URI
    override fun shouldNotFilter(request: HttpServletRequest): Boolean {
        // Patterns are compiled on every request. An empty set excludes nothing, because any over
        // no elements is false.
        return excludedUrls.any { it.toRegex() matches request.requestURI }
    }

    override fun doFilterInternal(request: HttpServletRequest, response: HttpServletResponse, filterChain: FilterChain) {
        // The type is looked up on each request, so one filter bean serves tenants of different
        // external systems.
        when(tenancyService.getExternalSystemType()) {
            TenancyService.ExternalSystem.SP -> resSpAuthFilterService.doFilterInternal(request, response, filterChain)
            TenancyService.ExternalSystem.PLATFORM -> resPlatformAuthFilterService.doFilterInternal(request, response, filterChain)
            // local tenants use the SP auth filter
            TenancyService.ExternalSystem.LOCAL -> resSpAuthFilterService.doFilterInternal(request, response, filterChain)
        }
    }
}
