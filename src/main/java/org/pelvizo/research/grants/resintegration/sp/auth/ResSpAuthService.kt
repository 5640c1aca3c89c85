/*
 * Lets callers check for and read the current thread's SP user.
 */
package org.pelvizo.research.grants.resintegration.sp.auth

interface ResSpAuthService {
    fun isSet(): Boolean
    fun authUser(): ResSpAuthUser
}
