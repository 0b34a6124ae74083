/*
 * Retrofit endpoint that posts a JSON body to the Mail/SendEmail path and returns an unexecuted
 * Call of the raw response body.
 */
package com.evronia.bjmo

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface EmailService {
    //指定请求方式和请求地址（注意：这个地址是主机地址后面的路径）
    @Headers("Content-Type:application/json")
    @POST("Mail/SendEmail")
    //指定请求参数
    fun SendEmail(@Body info: RequestBody): Call<ResponseBody>
}
