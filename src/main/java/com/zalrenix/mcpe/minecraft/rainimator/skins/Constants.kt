/*
 * Post-list layout switches and the API base address, which stays reassignable.
 */
package com.zalrenix.mcpe.minecraft.rainimator.skins

const val SHOW_GRID_VIEW = true
const val SHOW_GRID_COL = 2

var BASE_URL = "http://127.0.0.1:8080/"
