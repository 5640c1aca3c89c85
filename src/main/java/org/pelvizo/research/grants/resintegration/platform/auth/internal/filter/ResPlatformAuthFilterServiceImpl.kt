/*
 * Authenticates each request against the platform auth service, then either passes it on with the
 * resolved user set or rejects it. Paths under /api/ read a bearer token from the Authorization
 * header and get a 401 on failure. Other paths read an authToken cookie, and on failure they are
 * redirected to the platform login page with a verification token that is also stored in the
 * session. doAuthorize runs the shared steps: fetch the token, verify it, resolve the user through
 * the rest client, then call the success or failure callback.
 */
package org.pelvizo.research.grants.resintegration.platform.auth.internal.filter

import jakarta.servlet.FilterChain
import jakarta.servlet.http.HttpServletRequest
import jakarta.servlet.http.HttpServletResponse
import java.util.UUID
import org.pelvizo.research.grants.resintegration.platform.auth.ResPlatformAuthFilterService
import org.pelvizo.research.grants.resintegration.platform.auth.ResPlatformAuthUser
import org.pelvizo.research.grants.resintegration.platform.auth.internal.client.ResPlatformAuthRestClient
import org.pelvizo.research.grants.resintegration.platform.auth.internal.service.ResPlatformMutableAuthService
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.http.HttpStatus
import org.springframework.stereotype.Service
import org.springframework.web.util.UriComponentsBuilder

@Service
class ResPlatformAuthFilterServiceImpl(
    @Autowired
    private val resPlatformAuthRestClient: ResPlatformAuthRestClient,
    @Autowired
    private val resPlatformMutableAuthService: ResPlatformMutableAuthService,
): ResPlatformAuthFilterService {
    companion object {
        const val CLIENT_ID = "client_id"
        const val CLIENT_ID_PARAM = "grants"
        const val AUTH_CODE_PARAM = "code"
        const val REDIRECT_URI = "redirect_uri"
        const val AUTH_STATE = "state"
        const val RESPONSE_TYPE = "response_type"
        const val VERIFICATION_TOKEN = "verificationToken"
    }

    override fun doFilterInternal(
        request: HttpServletRequest,
        response: HttpServletResponse,
        filterChain: FilterChain
    ) {
        // Rejects null, empty and whitespace-only tokens; both branches build on this check.
        val verification: (String?) -> Boolean = { !it.isNullOrBlank() }
        // The user is stored before the chain continues, so downstream code can read it.
        val successResponse: (ResPlatformAuthUser) -> Unit = {
            resPlatformMutableAuthService.setAuthUser(it)

            filterChain.doFilter(request, response)
        }
        val failureResponse: () -> Unit = {
            resPlatformMutableAuthService.removeAuthUser()
            response.sendError(HttpStatus.UNAUTHORIZED.value())
        }

        if (isApiCall(request)) {
            doAuthorize({ getBearerToken(request) }, verification, successResponse, failureResponse)
        } else {
            doAuthorize({ getCookieToken(request) },
                {
                    // A verification token returned from login must match the one stored in the session
                    val verificationToken = request.getParameter(VERIFICATION_TOKEN)
                    // A missing parameter passes, as on a first visit; once present it must equal
                    // the session value, so a returned token that does not match fails.
                    return@doAuthorize verification(it) && (verificationToken == null || verificationToken == request.session.getAttribute(VERIFICATION_TOKEN))
                },
                successResponse,
                {
                    resPlatformMutableAuthService.removeAuthUser()
                    // A request that already carries a verification token has been through login
                    // once, so it gets a 401 instead of another redirect, which keeps a failed
                    // login from looping.
                    if (request.getParameter(VERIFICATION_TOKEN) != null) {
                        failureResponse()
                    }
                    else {
                        val verificationToken = UUID.randomUUID().toString()
                        request.session.setAttribute(VERIFICATION_TOKEN, verificationToken)
                        // The new token is appended to the current URL and query, e.g. /page?a=1
                        // becomes /page?a=1&verificationToken=<uuid>, so the session check above
                        // applies when login sends the browser back.
                        val returnUrl = UriComponentsBuilder.fromUriString(request.requestURL.toString())
                            .query(request.queryString)
                            .queryParam(VERIFICATION_TOKEN, verificationToken)
                            .build()
                            .toUriString()
                        response.sendRedirect(redirectToLoginUrl(returnUrl, verificationToken))
                    }
                })
        }
    }

    private fun doAuthorize(
        tokenFetch: () -> String?,
        verification: (String?) -> Boolean,
        successResponse: (ResPlatformAuthUser) -> Unit,
        failureResponse: () -> Unit,
    ) {
        val token = tokenFetch()
        if (!verification(token)) {
            failureResponse()
        }
        else {
            // The !! relies on the verifier having already rejected a null token.
            val authUser = resPlatformAuthRestClient.current(token!!)
            if (authUser == null) {
                failureResponse()
            } else {
                successResponse(authUser)
            }
        }
    }

    private fun isApiCall(request: HttpServletRequest) = request
        .requestURI
        .startsWith("/api/")

    /**
     * Strips the prefix, e.g. "Bearer abc" gives "abc"; a header without "Bearer " is returned
     * whole, because substringAfter keeps the string when the delimiter is missing.
     */
    private fun getBearerToken(request: HttpServletRequest): String? = request
        .getHeader("Authorization")
        ?.substringAfter("Bearer ")

    /**
     * Returns null when the request has no cookies or none named authToken; the first match wins.
     */
    private fun getCookieToken(request: HttpServletRequest): String? = request
        .cookies
        ?.firstOrNull {
            it.name == "authToken"
        }?.value

    /**
     * Builds e.g.
     * <base>/auth/authorize?client_id=grants&state=<token>&response_type=code&redirect_uri=<returnUrl>,
     * so the state and the return URL carry the same verification token.
     */
    fun redirectToLoginUrl(returnUrl: String, verificationToken: String): String {
        val loginUrlBuilder = UriComponentsBuilder.fromUriString(resPlatformAuthRestClient.serviceUri())
            .path("/auth/authorize")

        loginUrlBuilder.queryParam(CLIENT_ID, CLIENT_ID_PARAM)
        loginUrlBuilder.queryParam(AUTH_STATE, verificationToken)
        loginUrlBuilder.queryParam(RESPONSE_TYPE, AUTH_CODE_PARAM)
        loginUrlBuilder.queryParam(REDIRECT_URI, returnUrl)

        return loginUrlBuilder.toUriString()
    }
}
