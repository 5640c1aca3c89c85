/*
 * Keeps the current platform auth user in a thread-local held by a nested singleton object, so
 * every instance shares one store. Callers set the user before reading it, and remove it when they
 * are done with the thread.
 */
package org.pelvizo.research.grants.resintegration.platform.auth.internal.service

import org.pelvizo.research.grants.resintegration.platform.auth.ResPlatformAuthUser
import org.springframework.stereotype.Service

@Service
class ResPlatformMutableAuthServiceImpl : ResPlatformMutableAuthService {
    object AuthUserState  {
        /**
         * Because this is an InheritableThreadLocal, threads created after a value is set start
         * with a copy of that reference; removing the value later affects only the calling thread.
         */
        val resPlatformAuthUsers = InheritableThreadLocal<ResPlatformAuthUser>()
    }

    override fun isSet(): Boolean = AuthUserState.resPlatformAuthUsers.get() != null
    /**
     * Fails with IllegalStateException when nothing is set; call isSet() first to avoid it.
     */
    override fun authUser(): ResPlatformAuthUser = AuthUserState.resPlatformAuthUsers.get()
        ?: throw IllegalStateException("auth user not set")

    override fun setAuthUser(resPlatformAuthUser: ResPlatformAuthUser) {
        setAuthUserUnsafe(resPlatformAuthUser)
    }

    /**
     * Sets the auth user on the current thread without further checks.
     */
    private fun setAuthUserUnsafe(resPlatformAuthUser: ResPlatformAuthUser) {
        AuthUserState.resPlatformAuthUsers.set(resPlatformAuthUser)
    }

    override fun removeAuthUser() {
        AuthUserState.resPlatformAuthUsers.remove()
    }
}
