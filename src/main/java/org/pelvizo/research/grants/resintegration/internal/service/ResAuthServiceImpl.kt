/*
 * Implements ResAuthService by forwarding to the platform or SP auth service, using the same
 * tenant test that ResAuthFilter uses to pick its filter. Only the username is carried over into
 * ResAuthUser.
 */
package org.pelvizo.research.grants.resintegration.internal.service

import org.pelvizo.research.grants.resintegration.ResAuthService
import org.pelvizo.research.grants.resintegration.ResAuthUser
import org.pelvizo.research.grants.resintegration.platform.auth.ResPlatformAuthService
import org.pelvizo.research.grants.resintegration.sp.auth.ResSpAuthService
import org.pelvizo.research.grants.sys.tenancy.TenancyService
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class ResAuthServiceImpl(
    @Autowired private val resSpAuthService: ResSpAuthService,
    @Autowired private val resPlatformAuthService: ResPlatformAuthService,
    @Autowired private val tenancyService: TenancyService
) : ResAuthService {
    /**
     * Reads the service that ResAuthFilter signed the user in with: the platform one for platform
     * tenants, the SP one otherwise.
     */
    override fun isSet(): Boolean = if (isPlatform()) resPlatformAuthService.isSet() else resSpAuthService.isSet()

    /**
     * isPlatform is evaluated again here rather than cached, so the tenant type is re-read on
     * every call.
     */
    override fun authUser(): ResAuthUser {
        if (isPlatform()) return ResAuthUser(resPlatformAuthService.authUser().username)
        return ResAuthUser(resSpAuthService.authUser().username)
    }

    /**
     * Any type except PLATFORM, LOCAL included, counts as SP, which matches the filter's LOCAL
     * branch.
     */
    private fun isPlatform() = tenancyService.getExternalSystemType() == TenancyService.ExternalSystem.PLATFORM
}
