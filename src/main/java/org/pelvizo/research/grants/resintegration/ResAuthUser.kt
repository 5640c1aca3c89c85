package org.pelvizo.research.grants.resintegration

/**
 * Holds only the username, so callers never handle the SP- or platform-specific user type.
 */
data class ResAuthUser(val username: String)
