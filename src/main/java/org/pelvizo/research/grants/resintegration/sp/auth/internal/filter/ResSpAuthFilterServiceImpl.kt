/*
 * Authenticates each servlet request against SP Core Auth and stores the resulting user for
 * downstream code. API paths read a bearer header and answer failures with 401. Other paths read
 * an authToken cookie and redirect unauthenticated users to the login page. On that redirect a
 * session-stored verification token guards the return trip. All branches go through doAuthorize:
 * fetch the token, verify it, look it up remotely, then run the success or failure callback.
 */
package org.pelvizo.research.grants.resintegration.sp.auth.internal.filter

import jakarta.servlet.FilterChain
import jakarta.servlet.http.HttpServletRequest
import jakarta.servlet.http.HttpServletResponse
import java.util.UUID
import org.pelvizo.research.grants.resintegration.sp.auth.ResSpAuthFilterService
import org.pelvizo.research.grants.resintegration.sp.auth.ResSpAuthUser
import org.pelvizo.research.grants.resintegration.sp.auth.internal.client.ResSpAuthRestClient
import org.pelvizo.research.grants.resintegration.sp.auth.internal.service.ResSpMutableAuthService
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.http.HttpHeaders
import org.springframework.http.HttpStatus
import org.springframework.stereotype.Service
import org.springframework.web.util.UriComponentsBuilder

@Service
class ResSpAuthFilterServiceImpl(
    @Autowired private val resSpAuthRestClient: ResSpAuthRestClient,
    @Autowired private val resSpMutableAuthService: ResSpMutableAuthService
) : ResSpAuthFilterService {

    override fun doFilterInternal(
        request: HttpServletRequest,
        response: HttpServletResponse,
        filterChain: FilterChain
    ) {
        // Rejects null, empty and whitespace-only tokens before any remote call.
        val verification = { token: String? -> !token.isNullOrBlank() }

        // Sets the user before continuing the chain so that later filters and handlers can read
        // it.
        val successResponse = { authUser: ResSpAuthUser ->
            resSpMutableAuthService.setAuthUser(authUser)
            filterChain.doFilter(request, response)
        }

        // Clears any user left on the thread from earlier use before sending 401.
        val failureResponse = { ->
            resSpMutableAuthService.removeAuthUser()
            response.sendError(HttpStatus.UNAUTHORIZED.value())
        }

        if (this.isApiCall(request)) {
            doAuthorize({ getBearerToken(request) }, verification, successResponse, failureResponse)
        } else {
            doAuthorize(
                { getCookieToken(request) },
                { token ->
                    val verificationToken = request.getParameter(VERIFICATION_TOKEN)
                    // When the query carries a verificationToken it must equal the session copy;
                    // requests without the parameter pass this check.
                    verification(token)
                    && (verificationToken == null || verificationToken == request.session.getAttribute(
                        VERIFICATION_TOKEN
                    ))
                },
                successResponse,
                {
                    resSpMutableAuthService.removeAuthUser()
                    // A present parameter means the user already came back from login and still
                    // failed, so the filter answers 401 instead of redirecting again.
                    if(request.getParameter(VERIFICATION_TOKEN) != null) {
                        failureResponse.invoke()
                    } else {
                        //Redirect the user back into the login flow
                        val verificationToken = UUID.randomUUID().toString()
                        // A fresh UUID is stored in the session on every redirect, replacing any
                        // earlier one.
                        request.session.setAttribute(VERIFICATION_TOKEN, verificationToken)

                        // Keeps the original query and appends the new token, e.g. /page?x=1
                        // becomes /page?x=1&verificationToken=<uuid>.
                        val returnUrl = UriComponentsBuilder.fromUriString(
                            request.requestURL.toString()
                        ).query(request.queryString).queryParam(VERIFICATION_TOKEN, verificationToken).build().toUriString()

                        response.sendRedirect(
                            redirectToLoginUrl(
                                returnUrl,
                                verificationToken
                            )
                        )
                    }
                }
            )
        }
    }

    private fun doAuthorize(
        tokenFetch: () -> String?,
        verification: (String?) -> Boolean,
        successResponse: (ResSpAuthUser) -> Unit,
        failureResponse: () -> Unit,
    ) {
        val token = tokenFetch()
        // Immediately invalidate if the host decides not to or is unable to send us info we need to authenticate
        if (!verification(token)) {
            failureResponse.invoke()
        } else {
            // Make request to authentication server
            val authUser: ResSpAuthUser? = resSpAuthRestClient.current(checkNotNull(token))

            if (authUser == null) {
                // User came back empty, thus unauthorized
                failureResponse.invoke()
            } else {
                // User came back with auth user info
                successResponse(authUser)
            }
        }
    }

    private fun isApiCall(request: HttpServletRequest): Boolean {
        return request.requestURI.startsWith("/api/")
    }

    private fun getBearerToken(request: HttpServletRequest): String? {
        // If the header lacks the "Bearer " prefix, substringAfter returns the whole header value
        // unchanged.
        return request.getHeader(HttpHeaders.AUTHORIZATION)
            ?.substringAfter("Bearer ")
    }

    private fun getCookieToken(request: HttpServletRequest): String? {
        // getCookies() can return null when the request has no cookies, hence the safe call.
        return request.cookies?.find { it.name == "authToken" }?.value
    }

    /**
     * Builds an authorize URL in the OAuth code-flow style on the SP base URI, e.g.
     * /auth/authorize?client_id=grants&state=<uuid>&response_type=code&redirect_uri=<returnUrl>.
     */
    fun redirectToLoginUrl(returnUrl: String, verificationToken: String): String {
        val loginUrlBuilder = UriComponentsBuilder.fromUriString(resSpAuthRestClient.serviceUri())
            .path("/auth/authorize");

        loginUrlBuilder.queryParam(CLIENT_ID, CLIENT_ID_PARAM)
        loginUrlBuilder.queryParam(AUTH_STATE, verificationToken)
        loginUrlBuilder.queryParam(RESPONSE_TYPE, AUTH_CODE_PARAM)
        loginUrlBuilder.queryParam(REDIRECT_URI, returnUrl)

        return loginUrlBuilder.toUriString()
    }

    /**
     * These are the query parameter names and fixed values used for the login redirect and for the
     * session check.
     */
    companion object {
        const val CLIENT_ID = "client_id"
        const val CLIENT_ID_PARAM = "grants"
        const val AUTH_CODE_PARAM = "code"
        const val REDIRECT_URI = "redirect_uri"
        const val AUTH_STATE = "state"
        const val RESPONSE_TYPE = "response_type"
        const val VERIFICATION_TOKEN = "verificationToken"
    }
}
