package org.pelvizo.research.grants.resintegration.platform.auth

/**
 * Same isSet/authUser pair that ResAuthServiceImpl reads from ResSpAuthService.
 */
interface ResPlatformAuthService {
    fun isSet(): Boolean
    fun authUser(): ResPlatformAuthUser
}
