package org.pelvizo.research.grants.resintegration.sp.auth.internal.service

import org.pelvizo.research.grants.resintegration.sp.auth.ResSpAuthService
import org.pelvizo.research.grants.resintegration.sp.auth.ResSpAuthUser

/**
 * A [ResSpAuthService] that allows setting and removing the auth user.
 */
interface ResSpMutableAuthService : ResSpAuthService {
    fun setAuthUser(resSpAuthUser: ResSpAuthUser)
    fun removeAuthUser()
}
