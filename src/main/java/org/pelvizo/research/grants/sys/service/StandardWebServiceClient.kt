package org.pelvizo.research.grants.sys.service

/**
 * A client of an outside web service that can tell who it is and whether the service answers.
 */
interface StandardWebServiceClient {
    fun serviceId(): String
    fun serviceUri(): String
    fun serviceInfo(): ServiceInfo

    /**
     * Throws when the service can't be reached or answers with an error.
     */
    fun isConnectedThrowing(): Boolean

    fun isConnected(): Boolean = try {
        isConnectedThrowing()
    } catch (ex: Exception) {
        false
    }
}
