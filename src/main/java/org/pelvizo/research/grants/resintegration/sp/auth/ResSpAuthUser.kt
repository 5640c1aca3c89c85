package org.pelvizo.research.grants.resintegration.sp.auth

/**
 * The body of SP's /api/v1/users/current.
 */
data class ResSpAuthUser(val username: String) {
}
