/*
 * Shows a fullscreen splash while fetching this app's configuration, then opens MainActivity and
 * finishes. On success, the response's item and more replace ITEM_MODEL and MORE_MODEL_ARRAY_LIST,
 * and seven ad and more-app fields are saved to Prefs. On failure, including an error status with
 * no body, those same fields are read back from Prefs into the existing ITEM_MODEL, and
 * MORE_MODEL_ARRAY_LIST keeps its current value. Either way, MainActivity starts only after the
 * global configuration has been set.
 */
package com.zalrenix.mcpe.minecraft.rainimator.skins.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.exceed.newsapplication.helper.Prefs
import com.zalrenix.mcpe.minecraft.rainimator.skins.R
import com.zalrenix.mcpe.minecraft.rainimator.skins.helper.ITEM_MODEL
import com.zalrenix.mcpe.minecraft.rainimator.skins.helper.MORE_MODEL_ARRAY_LIST
import com.zalrenix.mcpe.minecraft.rainimator.skins.model.ApiResponse
import com.zalrenix.mcpe.minecraft.rainimator.skins.retrofit.ApiClient
import com.zalrenix.mcpe.minecraft.rainimator.skins.retrofit.ApiService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Window features must be requested before setContentView, or Android throws.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_splash)

        val client = ApiClient.getClient().create(ApiService::class.java)
        // The app's package name is the only request parameter.
        client.getApi(applicationContext.packageName).enqueue(object : Callback<ApiResponse?> {
            override fun onFailure(call: Call<ApiResponse?>, t: Throwable) {
                Log.d("LOG", "Error " + t.message)
                val prefs = Prefs(applicationContext)
                // ITEM_MODEL must already be non-null here. Only these seven fields are restored,
                // and its other fields keep their current values.
                ITEM_MODEL!!.more_app = prefs.more_app
                ITEM_MODEL!!.intertitial_interval = prefs.intertitial_interval
                ITEM_MODEL!!.admob_banner = prefs.admob_banner
                ITEM_MODEL!!.admob_interstitial = prefs.admob_interstitial
                ITEM_MODEL!!.admob_native = prefs.admob_native
                ITEM_MODEL!!.unity_game_id = prefs.unity_game_id
                ITEM_MODEL!!.unity_test_mode = prefs.unity_test_mode
                startActivity(Intent(applicationContext, MainActivity::class.java))
                finish()
            }

            override fun onResponse(call: Call<ApiResponse?>, response: Response<ApiResponse?>) {
                // An error status has no body and falls back as a failure. A body needs item and more.
                val body = response.body() ?: return onFailure(call, Throwable("HTTP " + response.code()))
                ITEM_MODEL = body.item!!
                MORE_MODEL_ARRAY_LIST = body.more!!
                Log.d("LOG", "MORE_MODEL_ARRAY_LIST " + MORE_MODEL_ARRAY_LIST.size)
                val prefs = Prefs(applicationContext)
                // These are the same seven fields onFailure reads back, so a start without the
                // network reuses the last fetched values.
                prefs.more_app = ITEM_MODEL!!.more_app
                prefs.intertitial_interval = ITEM_MODEL!!.intertitial_interval
                prefs.admob_banner = ITEM_MODEL!!.admob_banner
                prefs.admob_interstitial = ITEM_MODEL!!.admob_interstitial
                prefs.admob_native = ITEM_MODEL!!.admob_native
                prefs.unity_game_id = ITEM_MODEL!!.unity_game_id
                prefs.unity_test_mode = ITEM_MODEL!!.unity_test_mode
                // finish removes the splash from the back stack, so Back from MainActivity does
                // not return here.
                startActivity(Intent(applicationContext, MainActivity::class.java))
                finish()
            }

        })

    }
}
