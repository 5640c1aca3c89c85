/*
 * Holds an id plus a nullable impersonatedBy value, and data-class equality compares both.
 */
package org.pelvizo.research.grants.resintegration.platform.auth

data class ResPlatformAuditUser(val id: String, val impersonatedBy: String?) {
}
