/*
 * Drives the auth filter through MockMvc, with the tenancy bean mocked to pick the external system
 * and a MockRestServiceServer answering for each auth server. tenantOn chooses the system and
 * returns its server, expectToken queues the one lookup a token may cause, and the assertions read
 * the signed-in user back through ResAuthService. Paths like /api/x and /page have no handler, so
 * 404 means the filter let the request through, while 401 or 302 means it stopped it.
 */
package org.pelvizo.research.grants.resintegration

import jakarta.servlet.http.Cookie
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.params.ParameterizedTest
import org.junit.jupiter.params.provider.EnumSource
import org.mockito.BDDMockito.given
import org.pelvizo.research.grants.resintegration.platform.auth.internal.client.ResPlatformAuthRestClientImpl
import org.pelvizo.research.grants.resintegration.sp.auth.internal.client.ResSpAuthRestClientImpl
import org.pelvizo.research.grants.sys.tenancy.TenancyService
import org.pelvizo.research.grants.sys.tenancy.TenancyService.ExternalSystem
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc
import org.springframework.boot.test.context.SpringBootTest
import org.springframework.http.HttpHeaders.AUTHORIZATION
import org.springframework.http.MediaType.APPLICATION_JSON
import org.springframework.mock.web.MockHttpSession
import org.springframework.test.context.bean.override.mockito.MockitoBean
import org.springframework.test.web.client.ExpectedCount.once
import org.springframework.test.web.client.MockRestServiceServer
import org.springframework.test.web.client.match.MockRestRequestMatchers.header
import org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo
import org.springframework.test.web.client.response.MockRestResponseCreators.withServerError
import org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess
import org.springframework.test.web.client.response.MockRestResponseCreators.withUnauthorizedRequest
import org.springframework.test.web.servlet.MockMvc
import org.springframework.test.web.servlet.get
import org.springframework.web.client.HttpServerErrorException

/**
 * Each job runs for every external system of the tenant: SP and LOCAL sign in against SP, PLATFORM
 * against the platform. A request that reaches the wrong server fails the test, as its mock server
 * expects nothing.
 */
@SpringBootTest
@AutoConfigureMockMvc
class ResAuthFilterTest(
    @Autowired private val mockMvc: MockMvc,
    @Autowired private val spClient: ResSpAuthRestClientImpl,
    @Autowired private val platformClient: ResPlatformAuthRestClientImpl,
    @Autowired private val resAuthService: ResAuthService,
) {
    /**
     * Replaces the context's TenancyService bean so each case can choose the external system;
     * tenantOn has to run before any request in a case.
     */
    @MockitoBean
    private lateinit var tenancyService: TenancyService

    /**
     * Each server fails any request it was not told to expect, and verify fails if an expectation
     * was never used.
     */
    private lateinit var spServer: MockRestServiceServer
    private lateinit var platformServer: MockRestServiceServer

    /** Named after the system, so a user left signed in by another system's case is not taken for this one. */
    private fun user(system: ExternalSystem) = """{"username":"ann-$system","affiliations":[],"auditUser":null}"""

    @BeforeEach
    fun bindServers() {
        spServer = MockRestServiceServer.bindTo(spClient.restClientBuilder).build()
        platformServer = MockRestServiceServer.bindTo(platformClient.restClientBuilder).build()
    }

    /**
     * Must be called first in each case; the returned server is the one that case sets its
     * expectations on.
     */
    private fun tenantOn(system: ExternalSystem): MockRestServiceServer {
        given(tenancyService.getExternalSystemType()).willReturn(system)
        return if (system == ExternalSystem.PLATFORM) platformServer else spServer
    }

    private fun serviceUri(system: ExternalSystem) =
        if (system == ExternalSystem.PLATFORM) platformClient.serviceUri() else spClient.serviceUri()

    /**
     * Queues exactly one request to the current-user endpoint carrying the token as a Bearer
     * header, e.g. for SP and good-SP a request to the SP serviceUri plus /api/v1/users/current
     * with Authorization: Bearer good-SP.
     */
    private fun MockRestServiceServer.expectToken(system: ExternalSystem, token: String) =
        expect(once(), requestTo("${serviceUri(system)}/api/v1/users/current"))
            .andExpect(header(AUTHORIZATION, "Bearer $token"))

    /**
     * MockMvc runs the filter on the test thread, so the user the filter set can be read here
     * after the request returns.
     */
    private fun signedInUser() = resAuthService.authUser().username

    /**
     * Checks both sides: isSet is false and authUser throws IllegalStateException.
     */
    private fun assertSignedOut() {
        assertFalse(resAuthService.isSet())
        assertThrows<IllegalStateException> { signedInUser() }
    }

    @ParameterizedTest
    @EnumSource(ExternalSystem::class)
    fun `api call signs in the token's user, looked up once per token, and a refused token gets 401`(
        system: ExternalSystem
    ) {
        // Expectations are matched in the order queued, good before refused, and the requests
        // below follow that order.
        val server = tenantOn(system)
        server.expectToken(system, "good-$system").andRespond(withSuccess(user(system), APPLICATION_JSON))
        server.expectToken(system, "refused-$system").andRespond(withUnauthorizedRequest())

        // Two requests but only one queued lookup for the good token: the second must be answered
        // without a server call, or it would hit the refused expectation with the wrong header and
        // fail.
        repeat(2) {
            mockMvc.get("/api/x") { header(AUTHORIZATION, "Bearer good-$system") }
                .andExpect { status { isNotFound() } }
            assertEquals("ann-$system", signedInUser())
        }
        // The refused token also clears the user the good token left on the thread, as
        // assertSignedOut shows.
        mockMvc.get("/api/x") { header(AUTHORIZATION, "Bearer refused-$system") }
            .andExpect { status { isUnauthorized() } }
        assertSignedOut()
        // Fails if either queued lookup was never made.
        server.verify()
    }

    @ParameterizedTest
    @EnumSource(ExternalSystem::class)
    fun `a missing or blank token is refused without asking the server`(system: ExternalSystem) {
        tenantOn(system)
        // No Authorization header at all gets 401.
        mockMvc.get("/api/x").andExpect { status { isUnauthorized() } }
        // A Bearer prefix with an empty token is treated like no token.
        mockMvc.get("/api/x") { header(AUTHORIZATION, "Bearer ") }.andExpect { status { isUnauthorized() } }
        assertSignedOut()
    }

    @ParameterizedTest
    @EnumSource(ExternalSystem::class)
    fun `a server error other than 401 propagates`(system: ExternalSystem) {
        // A 500 from the auth server is not turned into a response; MockMvc rethrows it out of the
        // filter as HttpServerErrorException.
        tenantOn(system).expectToken(system, "error-$system").andRespond(withServerError())
        assertThrows<HttpServerErrorException> {
            mockMvc.get("/api/x") { header(AUTHORIZATION, "Bearer error-$system") }
        }
    }

    /** Sends a browser without a valid cookie to the login; returns its session and verification token. */
    private fun redirectToLogin(system: ExternalSystem): Pair<MockHttpSession, String> {
        // With no token and no cookie, the request gets 302; the filter creates the session and
        // stores the verification token in it.
        val result = mockMvc.get("/page?a=1").andExpect { status { isFound() } }.andReturn()
        val session = result.request.session as MockHttpSession
        val token = session.getAttribute("verificationToken") as String
        assertEquals(
            "${serviceUri(system)}/auth/authorize?client_id=grants&state=$token&response_type=code" +
                "&redirect_uri=http://localhost/page?a%3D1%26verificationToken%3D$token",
            result.response.redirectedUrl
        )
        return session to token
    }

    @ParameterizedTest
    @EnumSource(ExternalSystem::class)
    fun `browser is sent to the login and comes back signed in`(system: ExternalSystem) {
        tenantOn(system).expectToken(system, "cookie-$system").andRespond(withSuccess(user(system), APPLICATION_JSON))
        val (session, token) = redirectToLogin(system)

        // The return needs the same session, the verification token stored in it and an authToken
        // cookie, whose value is looked up like a Bearer token.
        mockMvc.get("/page?a=1&verificationToken=$token") {
            this.session = session
            cookie(Cookie("authToken", "cookie-$system"))
        }.andExpect { status { isNotFound() } }
        assertEquals("ann-$system", signedInUser())
    }

    @ParameterizedTest
    @EnumSource(ExternalSystem::class)
    fun `a return with another verification token, or that fails again, gets 401 and no second redirect`(
        system: ExternalSystem
    ) {
        tenantOn(system).expectToken(system, "refused-cookie-$system").andRespond(withUnauthorizedRequest())
        val (session, token) = redirectToLogin(system)

        // A verification token that differs from the session's gets 401; the unused cookie has no
        // expectation, so a lookup of it would fail the case.
        mockMvc.get("/page?verificationToken=other") {
            this.session = session
            cookie(Cookie("authToken", "unused-$system"))
        }.andExpect { status { isUnauthorized() } }
        // The right token with a cookie the server refuses gets 401, not a second 302 to the
        // login.
        mockMvc.get("/page?verificationToken=$token") {
            this.session = session
            cookie(Cookie("authToken", "refused-cookie-$system"))
        }.andExpect { status { isUnauthorized() } }
        assertSignedOut()
    }

    @Test
    fun `excluded urls are not filtered`() {
        tenantOn(ExternalSystem.SP)
        // Without any token, 404 rather than 401 shows the filter skipped this path.
        mockMvc.get("/favicon.ico").andExpect { status { isNotFound() } }
    }

    @Test
    fun `health shows the platform auth check UP on a 2xx answer and DOWN on an error`() {
        tenantOn(ExternalSystem.PLATFORM)
        val health = requestTo("${platformClient.serviceUri()}/cor/main/api/v1/health")
        // Two ordered expectations on the platform health endpoint: the first health request gets
        // a 2xx, the second a 500.
        platformServer.expect(once(), health).andRespond(withSuccess())
        platformServer.expect(once(), health).andRespond(withServerError())

        // The two actuator calls use up the two expectations in order; the first reports the
        // component UP with the platform client's ServiceInfo.
        mockMvc.get("/actuator/health").andExpect {
            status { isOk() }
            jsonPath("$.components.platformAuthRestClientHealthCheck.status") { value("UP") }
            jsonPath("$.components.platformAuthRestClientHealthCheck.details.serviceInfo.id") { value("PLTCOREAUTH") }
        }
        // With the component DOWN the overall status is DOWN, which Spring Boot serves as 503.
        mockMvc.get("/actuator/health").andExpect {
            status { isServiceUnavailable() }
            jsonPath("$.components.platformAuthRestClientHealthCheck.status") { value("DOWN") }
        }
        // Fails unless both health requests were made.
        platformServer.verify()
    }
}
