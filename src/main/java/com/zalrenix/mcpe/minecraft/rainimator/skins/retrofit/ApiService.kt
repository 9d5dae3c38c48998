/*
 * Declares the backend's two GET endpoints, both keyed by the app's package name. It also builds a
 * Retrofit client that parses JSON with Gson.
 */
package com.zalrenix.mcpe.minecraft.rainimator.skins.retrofit

import com.zalrenix.mcpe.minecraft.rainimator.skins.BASE_URL
import com.zalrenix.mcpe.minecraft.rainimator.skins.model.ApiResponse
import com.zalrenix.mcpe.minecraft.rainimator.skins.model.PostResponse
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

interface ApiService {
    @GET("api")
    fun getApi(@Query("package") packageName: String): Call<ApiResponse?>

    @GET("posts")
    fun getPosts(@Query("page") page: Int, @Query("package") packageName: String): Call<PostResponse>
}

object ApiClient {
    /**
     * Reads BASE_URL on every call, so a client built after a test repoints the address uses the
     * new one. Retrofit rejects a base URL that does not end in /.
     */
    fun getClient(): Retrofit =
        Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create()).build()
}
