/*
 * Pairs an affiliation string with a nullable orgDN, and data-class equality compares both fields.
 */
package org.pelvizo.research.grants.resintegration.platform.auth

data class ResPlatformAffiliation(val orgDN: String?, val affiliation: String) {
}
