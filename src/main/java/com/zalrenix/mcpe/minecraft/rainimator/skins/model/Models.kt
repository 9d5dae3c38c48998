/*
 * Gson-mapped shapes of the server answers: settings plus the More list, and a page of posts.
 * ItemModel's initial values stay in place for fields missing from the JSON. PostModel is
 * Serializable so it can travel in an intent.
 */
package com.zalrenix.mcpe.minecraft.rainimator.skins.model

import java.io.Serializable

class ApiResponse(val item: ItemModel?, val more: ArrayList<MoreModel>?)

class ItemModel {
    var more_app = ""
    var intertitial_interval = 3
    var admob_banner = ""
    var admob_interstitial = ""
    var admob_native = ""
    var unity_game_id = ""
    var unity_test_mode = false
    var native_start = 3
    var native_interval = 5
    var redirect_app = ""
}

class MoreModel(val title: String, val url: String)

class PostModel(val title: String, val content: String) : Serializable

class PostResponse(val data: List<PostModel>?)
