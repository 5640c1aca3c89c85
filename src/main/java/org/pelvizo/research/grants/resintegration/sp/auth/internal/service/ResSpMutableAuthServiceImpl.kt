/*
 * Keeps the SP user in one thread-local slot inside a nested object, so every instance reads and
 * writes the same per-thread value; setAuthUser fills it, isSet and authUser read it, and
 * removeAuthUser empties it.
 */
package org.pelvizo.research.grants.resintegration.sp.auth.internal.service

import org.pelvizo.research.grants.resintegration.sp.auth.ResSpAuthUser
import org.springframework.stereotype.Service

@Service
class ResSpMutableAuthServiceImpl : ResSpMutableAuthService {
    object AuthUserState {
        /**
         * Values are per thread, and inherited by threads started from one that holds a user.
         */
        val resSpAuthUsers = InheritableThreadLocal<ResSpAuthUser>()
    }

    override fun isSet(): Boolean = AuthUserState.resSpAuthUsers.get() != null

    /**
     * Throws when no user is set on this thread, so call isSet first where having no user is
     * normal.
     */
    override fun authUser(): ResSpAuthUser = AuthUserState.resSpAuthUsers.get()
        ?: throw IllegalStateException("auth user not set")

    override fun setAuthUser(resSpAuthUser: ResSpAuthUser) {
        AuthUserState.resSpAuthUsers.set(resSpAuthUser)
    }

    override fun removeAuthUser() {
        AuthUserState.resSpAuthUsers.remove()
    }
}
