/*
 * Declares a web service client that resolves a bearer token to the current platform user, or
 * null.
 */
package org.pelvizo.research.grants.resintegration.platform.auth.internal.client

import org.pelvizo.research.grants.resintegration.platform.auth.ResPlatformAuthUser
import org.pelvizo.research.grants.sys.service.StandardWebServiceClient

interface ResPlatformAuthRestClient: StandardWebServiceClient
{
    fun current(token: String): ResPlatformAuthUser?
}
