/*
 * Declares one servlet filter step that gets the request, its response and the rest of the filter
 * chain.
 */
package org.pelvizo.research.grants.resintegration.sp.auth

import jakarta.servlet.FilterChain
import jakarta.servlet.http.HttpServletRequest
import jakarta.servlet.http.HttpServletResponse

interface ResSpAuthFilterService {
    /**
     * Implementations hold the chain, so they decide whether the request goes on to later filters.
     */
    fun doFilterInternal(
        request: HttpServletRequest,
        response: HttpServletResponse,
        filterChain: FilterChain
    )
}
