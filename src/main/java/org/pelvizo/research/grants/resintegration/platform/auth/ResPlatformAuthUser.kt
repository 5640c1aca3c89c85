package org.pelvizo.research.grants.resintegration.platform.auth

/**
 * The body of the platform's /api/v1/users/current.
 */
data class ResPlatformAuthUser(
    val username: String,
    val affiliations: List<ResPlatformAffiliation>,
    val auditUser: ResPlatformAuditUser?,
) {
}
