/*
 * Holds the process-wide state and the actions that screens share. ITEM_MODEL carries the server
 * settings that the ad, redirect and next-app helpers read, and MORE_MODEL_ARRAY_LIST holds the
 * list of other apps. The store helpers build ACTION_VIEW or ACTION_SEND intents from the package
 * name. The dialogs record privacy consent in Prefs or offer a redirect. Every helper that reads
 * ITEM_MODEL asserts it non-null, so it must be set before they run.
 */
package com.zalrenix.mcpe.minecraft.rainimator.skins.helper

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.exceed.newsapplication.helper.Prefs
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.zalrenix.mcpe.minecraft.rainimator.skins.R
import com.zalrenix.mcpe.minecraft.rainimator.skins.model.ItemModel
import com.zalrenix.mcpe.minecraft.rainimator.skins.model.MoreModel

var ITEM_MODEL: ItemModel? = ItemModel()
var MORE_MODEL_ARRAY_LIST = ArrayList<MoreModel>()

private const val STORE_URL = "https://play.google.com/store/apps/details?id="
private var interstitialAd: InterstitialAd? = null
/**
 * Counts showInterstitial calls since the last ad round. It lives for the whole process, not for
 * one screen.
 */
private var interstitialCount = 0

fun goShareApp(activity: Activity) {
    val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, STORE_URL + activity.packageName)
    activity.startActivity(Intent.createChooser(intent, null))
}

fun goRateApp(activity: Activity) {
    try {
        // The market: scheme opens the store app. If nothing handles it, the web store page opens
        // instead.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
    } catch (e: ActivityNotFoundException) {
        shareIntentForUrl(activity, STORE_URL + activity.packageName)
    }
}

/**
 * more_app is opened as a full URL, not as a package name.
 */
fun goNextApp(activity: Activity) = shareIntentForUrl(activity, ITEM_MODEL!!.more_app)

fun shareIntentForUrl(activity: Activity, url: String) =
    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

fun dialogPrivacyPolicy(activity: Activity) {
    // The dialog cannot be cancelled, so only the accept button closes it, and that button sets
    // privacy_policy to true.
    AlertDialog.Builder(activity)
        .setTitle(R.string.privacy_policy)
        .setMessage(R.string.privacy_policy_text)
        .setCancelable(false)
        .setPositiveButton(R.string.accept) { _, _ -> Prefs(activity).privacy_policy = true }
        .show()
}

fun dialogRedirect(activity: Activity) {
    val url = ITEM_MODEL!!.redirect_app
    // An empty redirect_app, which is the default, shows nothing.
    if (url.isNotEmpty()) {
        AlertDialog.Builder(activity)
            .setMessage(R.string.redirect)
            .setPositiveButton(android.R.string.ok) { _, _ -> shareIntentForUrl(activity, url) }
            .show()
    }
}

fun checkPermissionWRITE_EXTERNAL_STORAGE(activity: Activity) {
    // Asks only when the permission is not yet granted, using request code 1.
    if (ContextCompat.checkSelfPermission(activity, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(activity, arrayOf(WRITE_EXTERNAL_STORAGE), 1)
    }
}

fun initMobileAds(activity: Activity) = MobileAds.initialize(activity)

fun initAdmobBanner(activity: Activity, layout: RelativeLayout, show: Boolean) {
    // When show is false no view is added, so the layout stays empty.
    if (!show) return
    val adView = AdView(activity)
    adView.adSize = AdSize.BANNER
    adView.adUnitId = ITEM_MODEL!!.admob_banner
    layout.addView(adView)
    adView.loadAd(AdRequest.Builder().build())
}

fun showInterstitial(activity: Activity) {
    // With intertitial_interval 3, calls one and two return early. Call three resets the count,
    // finds no loaded ad and starts loading one. Call six shows that ad if it has loaded. An
    // interval of 1 or less lets every call through.
    if (++interstitialCount < ITEM_MODEL!!.intertitial_interval) return
    interstitialCount = 0
    interstitialAd?.takeIf { it.isLoaded }?.show()
    // Each round replaces the ad object with a new one, whether or not the old one was shown.
    interstitialAd = InterstitialAd(activity).apply {
        adUnitId = ITEM_MODEL!!.admob_interstitial
        loadAd(AdRequest.Builder().build())
    }
}
