/*
 * Builds the Retrofit service for the app's API. Each read of getClient creates a new Retrofit
 * instance over a freshly built OkHttpClient, with Gson turning response bodies into model
 * objects. Both properties are getters, so every read repeats the whole setup. No client,
 * connection pool or service proxy is shared between reads.
 */
package com.edu.samaj.networking

import android.util.Log
import okhttp3.CipherSuite
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.TlsVersion
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object ApiClient {

    private val okHttpClient: OkHttpClient
        get() {
            // Starts from COMPATIBLE_TLS but narrows it to TLS 1.0 through 1.2 and four
            // ECDHE-ECDSA cipher suites.
            val spec = ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS)
                .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0)
                .cipherSuites(
                    CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                    CipherSuite.TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256,
                    CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA,
                    CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA
                )
                .build()
            val okhttpBuilder = OkHttpClient.Builder()

            val logging = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
                override fun log(message: String) {
                    // Writes each logger line to Logcat at debug level under the tag Result.
                    Log.d(RETROFIT_LOGGER, message)
                }
            })
            // Request lines and status codes only: the bodies carry phone numbers, tokens and OTPs.
            logging.level = HttpLoggingInterceptor.Level.BASIC
            okhttpBuilder.addInterceptor(logging)

            okhttpBuilder.connectionSpecs(listOf(ConnectionSpec.MODERN_TLS,
                ConnectionSpec.CLEARTEXT))

            // The same 100-second limit applies to connecting and to each socket read and write.
            okhttpBuilder.connectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS)
            okhttpBuilder.readTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS)
            okhttpBuilder.writeTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS)

            // OkHttp uses the first spec in this list that the socket supports. CLEARTEXT is what
            // allows plain http base URLs, which OkHttp otherwise refuses.
            val connectionSpecList: MutableList<ConnectionSpec> = ArrayList()
            connectionSpecList.add(spec)
            connectionSpecList.add(ConnectionSpec.CLEARTEXT)
            connectionSpecList.add(ConnectionSpec.MODERN_TLS)

            okhttpBuilder.connectionSpecs(connectionSpecList)

            return okhttpBuilder.build()
        }

    private const val RETROFIT_LOGGER = "Result"
    private const val CONNECTION_TIMEOUT: Long = 100

    val getClient: ApiInterface
        get() {

            // Retrofit rejects a base URL that does not end in a slash, and this includes one
            // taken from the system property.
            val retrofit = Retrofit.Builder()
                // the system property points the app at another server, e.g. the stand-in in stubs/server
                .baseUrl(System.getProperty("samaj.baseUrl") ?: ApiConstants.BaseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()

            return retrofit.create(ApiInterface::class.java)
        }
}
