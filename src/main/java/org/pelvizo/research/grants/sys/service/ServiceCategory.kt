/*
 * Kinds of service for ServiceInfo; PELVIZO is its only value.
 */
package org.pelvizo.research.grants.sys.service

enum class ServiceCategory {
    PELVIZO,
}
