package org.pelvizo.research.grants.resintegration.sp.auth.internal.client

import org.pelvizo.research.grants.resintegration.sp.auth.ResSpAuthUser
import org.pelvizo.research.grants.sys.service.StandardWebServiceClient

interface ResSpAuthRestClient : StandardWebServiceClient {
    // Returns null when SP rejects the token as unauthorized.
    fun current(token: String): ResSpAuthUser?
}
