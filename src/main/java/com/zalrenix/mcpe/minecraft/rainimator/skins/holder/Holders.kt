/*
 * Supplies the Groupie rows of the post list and the scroll listener that pages it. Post rows bind
 * only a title, and the loading row is an empty placeholder. The ad row fetches a native ad using
 * the unit id from ITEM_MODEL. The scroll listener keeps its own page counter and calls onLoadMore
 * once the end of the list is near, leaving the loading itself to the subclass.
 */
package com.zalrenix.mcpe.minecraft.rainimator.skins.holder

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.xwray.groupie.Item
import com.xwray.groupie.ViewHolder
import com.zalrenix.mcpe.minecraft.rainimator.skins.R
import com.zalrenix.mcpe.minecraft.rainimator.skins.helper.ITEM_MODEL
import com.zalrenix.mcpe.minecraft.rainimator.skins.model.PostModel
import kotlinx.android.synthetic.main.item_admob.view.*
import kotlinx.android.synthetic.main.item_post.view.*

open class GridViewHolder(val postModel: PostModel) : Item<ViewHolder>() {
    override fun getLayout() = R.layout.item_post

    override fun bind(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.txtTitle.text = postModel.title
    }
}

/**
 * Differs from GridViewHolder only in type, with the same layout and binding.
 */
class ListViewHolder(postModel: PostModel) : GridViewHolder(postModel)

class LoadingViewHolder : Item<ViewHolder>() {
    override fun getLayout() = R.layout.item_loading

    override fun bind(viewHolder: ViewHolder, position: Int) {}
}

/** A native ad row, hidden until an ad arrives; a row that shows one keeps it. */
class AdmobHolder(private val activity: Activity) : Item<ViewHolder>() {
    override fun getLayout() = R.layout.item_admob

    override fun bind(viewHolder: ViewHolder, position: Int) {
        val adView = viewHolder.itemView as UnifiedNativeAdView
        // Visibility serves as the "loaded" flag: a later bind of a view that already shows an ad
        // sends no new request.
        if (adView.visibility == View.VISIBLE) return
        AdLoader.Builder(activity, ITEM_MODEL!!.admob_native).forUnifiedNativeAd { ad ->
            adView.txtHeadline.text = ad.headline
            // Registers txtHeadline as the headline asset before setNativeAd binds the ad to the
            // view.
            adView.headlineView = adView.txtHeadline
            adView.setNativeAd(ad)
            adView.visibility = View.VISIBLE
        }.build().loadAd(AdRequest.Builder().build())
    }
}

abstract class EndlessRecyclerViewScrollListener(private val layoutManager: LinearLayoutManager) :
    RecyclerView.OnScrollListener() {
    /**
     * Starts at 1, so the first firing asks for page 2. Nothing here ever resets it.
     */
    private var page = 1

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Fires only on downward scrolls once the last visible row is within two of the end. For
        // example, with 11 rows, position 9 visible gives 9 + 2 >= 11. Every such scroll event
        // bumps page, whether or not the subclass loads anything.
        if (dy > 0 && layoutManager.findLastVisibleItemPosition() + 2 >= layoutManager.itemCount) {
            onLoadMore(++page, layoutManager.itemCount)
        }
    }

    abstract fun onLoadMore(page: Int, totalItemsCount: Int)
}
