package org.pelvizo.research.grants.resintegration.internal.service

import org.pelvizo.research.grants.resintegration.ResAuthService
import org.pelvizo.research.grants.resintegration.ResAuthUser
import org.pelvizo.research.grants.resintegration.sp.auth.ResSpAuthService
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class ResAuthServiceImpl(
    @Autowired private val resSpAuthService: ResSpAuthService
) : ResAuthService {
    /**
     * Always delegates to the SP service, whatever the tenant's external system.
     */
    override fun isSet(): Boolean = resSpAuthService.isSet()

    override fun authUser(): ResAuthUser {
        val resSpAuthUser = resSpAuthService.authUser()
        // Only the username is copied from the SP user.
        return ResAuthUser(resSpAuthUser.username)
    }
}
