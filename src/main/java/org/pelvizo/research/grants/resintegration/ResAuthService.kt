package org.pelvizo.research.grants.resintegration

/**
 * Tells other modules who the user of the current request is.
 */
interface ResAuthService {
    fun isSet(): Boolean
    fun authUser(): ResAuthUser
}
