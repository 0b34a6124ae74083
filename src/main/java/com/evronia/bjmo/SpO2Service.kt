/*
 * Declares Retrofit endpoints under the Spo2/ path: one POST sending a JSON body, and two GETs
 * taking query parameters. Each returns an unexecuted Call, so nothing is sent until it is
 * executed or enqueued, and callers parse the raw ResponseBody themselves.
 */
package com.evronia.bjmo

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface SpO2Service {
    @Headers("Content-Type:application/json")
    @POST("Spo2/CreateSpow1")
    fun CreateSpow1(
        @Body info: RequestBody
    ): Call<ResponseBody>

    @GET("Spo2/GetLastData")
    fun GetLastData(
        @Query("idno") idno: String
    ): Call<ResponseBody>

    @GET("Spo2/GetSpO2ById")
    fun GetSpO2ById(
        @Query("idno") idno: String,
        @Query("dt") dt: String,
        @Query("lang") lang: String,
        @Query("from") from: String
    ): Call<ResponseBody>
}
