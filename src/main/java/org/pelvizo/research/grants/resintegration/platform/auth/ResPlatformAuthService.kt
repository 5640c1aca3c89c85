package org.pelvizo.research.grants.resintegration.platform.auth

/**
 * Same isSet/authUser pair as ResSpAuthService; ResAuthServiceImpl reads this one for platform tenants.
 */
interface ResPlatformAuthService {
    fun isSet(): Boolean
    fun authUser(): ResPlatformAuthUser
}
