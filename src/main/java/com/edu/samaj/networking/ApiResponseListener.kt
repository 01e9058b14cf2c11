/*
 * Callback for API outcomes: success with a response object, failure, or exception.
 */
package com.edu.samaj.networking

interface ApiResponseListener {
    fun onSuccess(serviceUrl: String?, responseObject: SuperCastClass?)
    fun onFailure(msg: String?)
    fun onException(msg: String?)
}
