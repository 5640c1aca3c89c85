package org.pelvizo.research.grants.resintegration.platform.auth.internal.service

import org.pelvizo.research.grants.resintegration.platform.auth.ResPlatformAuthService
import org.pelvizo.research.grants.resintegration.platform.auth.ResPlatformAuthUser

/**
 * A [ResPlatformAuthService] that allows setting and removing the auth user.
 */
interface ResPlatformMutableAuthService : ResPlatformAuthService {
    /**
     * Replaces any user already set; after removeAuthUser, isSet reports false again.
     */
    fun setAuthUser(resPlatformAuthUser: ResPlatformAuthUser)
    fun removeAuthUser()
}
