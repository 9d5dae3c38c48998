/*
 * Shows a paged feed of posts from ApiService in a RecyclerView backed by a Groupie GroupAdapter,
 * laid out as a grid or a list depending on SHOW_GRID_VIEW, with a navigation drawer and a banner
 * ad. onCreate sets up the drawer and list, then asks for page 1. Scrolling near the end calls
 * initLoadMore, which appends a LoadingViewHolder, moves halaman forward and calls getPosts.
 * Swipe-to-refresh clears everything and starts again at page 1. The paths share halaman,
 * isLoading, adsCount and postsCall: isLoading stops page requests from overlapping, and adsCount
 * counts down posts until an AdmobHolder row is inserted.
 */
package com.zalrenix.mcpe.minecraft.rainimator.skins.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.exceed.newsapplication.helper.Prefs
import com.google.android.material.navigation.NavigationView
import com.zalrenix.mcpe.minecraft.rainimator.skins.SHOW_GRID_COL
import com.zalrenix.mcpe.minecraft.rainimator.skins.SHOW_GRID_VIEW
import com.zalrenix.mcpe.minecraft.rainimator.skins.R
import com.zalrenix.mcpe.minecraft.rainimator.skins.helper.ITEM_MODEL
import com.zalrenix.mcpe.minecraft.rainimator.skins.helper.MORE_MODEL_ARRAY_LIST
import com.zalrenix.mcpe.minecraft.rainimator.skins.helper.checkPermissionWRITE_EXTERNAL_STORAGE
import com.zalrenix.mcpe.minecraft.rainimator.skins.helper.dialogPrivacyPolicy
import com.zalrenix.mcpe.minecraft.rainimator.skins.helper.dialogRedirect
import com.zalrenix.mcpe.minecraft.rainimator.skins.helper.goNextApp
import com.zalrenix.mcpe.minecraft.rainimator.skins.helper.goRateApp
import com.zalrenix.mcpe.minecraft.rainimator.skins.helper.goShareApp
import com.zalrenix.mcpe.minecraft.rainimator.skins.helper.initAdmobBanner
import com.zalrenix.mcpe.minecraft.rainimator.skins.helper.initMobileAds
import com.zalrenix.mcpe.minecraft.rainimator.skins.helper.shareIntentForUrl
import com.zalrenix.mcpe.minecraft.rainimator.skins.helper.showInterstitial
import com.zalrenix.mcpe.minecraft.rainimator.skins.holder.AdmobHolder
import com.zalrenix.mcpe.minecraft.rainimator.skins.holder.EndlessRecyclerViewScrollListener
import com.zalrenix.mcpe.minecraft.rainimator.skins.holder.GridViewHolder
import com.zalrenix.mcpe.minecraft.rainimator.skins.holder.ListViewHolder
import com.zalrenix.mcpe.minecraft.rainimator.skins.holder.LoadingViewHolder
import com.zalrenix.mcpe.minecraft.rainimator.skins.model.PostModel
import com.zalrenix.mcpe.minecraft.rainimator.skins.model.PostResponse
import com.zalrenix.mcpe.minecraft.rainimator.skins.retrofit.ApiClient
import com.zalrenix.mcpe.minecraft.rainimator.skins.retrofit.ApiService
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.ViewHolder

import kotlinx.android.synthetic.main.activity_main.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * Time of the last back press that showed the exit toast. It is 0 until the first press.
     */
    private var mBackPressed: Long = 0
    private val timeInterval = 4000 // # milliseconds, desired time passed between two back presses.
    /**
     * Page number sent to getPosts. It starts at 1, initLoadMore increases it, and it drops back
     * by one when a later page fails or arrives with no body.
     */
    var halaman = 1
    /**
     * Posts left before the next ad row. It is reset to native_start on create and on refresh,
     * then to native_interval after each ad.
     */
    var adsCount = 0
    /**
     * Holds post rows, ad rows and the trailing loading row in display order. The span lookup and
     * finishLoad inspect its items by position.
     */
    val groupAdapter = GroupAdapter<ViewHolder>()
    /**
     * Set by getPosts and cleared by finishLoad. initLoadMore checks it, so scroll events during a
     * request don't start another page.
     */
    var isLoading = false
    /**
     * The latest page request, kept so a refresh can cancel it.
     */
    var postsCall: Call<PostResponse>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)

        initNavigationDrawer()
        initComponent()

        if (!Prefs(this).privacy_policy) {
            dialogPrivacyPolicy(this)
        }

        initMobileAds(this)
        dialogRedirect(this)

        val layout = findViewById<RelativeLayout>(R.id.lyBannerAds)
        initAdmobBanner(this, layout, true)

        // ITEM_MODEL is dereferenced with !!, so it must be non-null before this activity starts.
        // SplashActivity fills it in before launching here.
        halaman = 1
        adsCount = ITEM_MODEL!!.native_start
        checkPermissionWRITE_EXTERNAL_STORAGE(this)
        // The first request is for page 1, so getPosts also shows the refresh spinner.
        getPosts()
    }

    private fun initComponent() {
        if (SHOW_GRID_VIEW) {
            val layoutManager = GridLayoutManager(this, SHOW_GRID_COL, GridLayoutManager.VERTICAL, false)
            // Ad and loading rows span every column, while posts take one cell. With 2 columns,
            // two posts share a row and an ad gets a row of its own.
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {

                    return when {
                        groupAdapter.getItem(position) is AdmobHolder -> {
                            SHOW_GRID_COL
                        }
                        groupAdapter.getItem(position) is LoadingViewHolder -> {
                            SHOW_GRID_COL
                        }
                        else -> {
                            1
                        }
                    }
                }
            }
            recyclerView?.layoutManager = layoutManager
            // The page and count given to onLoadMore are ignored; halaman tracks paging instead.
            recyclerView?.addOnScrollListener(object : EndlessRecyclerViewScrollListener(layoutManager) {
                override fun onLoadMore(page: Int, totalItemsCount: Int) {
                    initLoadMore()
                }
            })
        } else {
            val linearLayoutManager = LinearLayoutManager(this)
            linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
            linearLayoutManager.generateDefaultLayoutParams()

            // The divider is only added in list mode.
            val dividerItemDecoration = DividerItemDecoration(recyclerView.context, linearLayoutManager.orientation)
            recyclerView.addItemDecoration(dividerItemDecoration)

            recyclerView?.layoutManager = linearLayoutManager
            recyclerView?.addOnScrollListener(object : EndlessRecyclerViewScrollListener(linearLayoutManager) {
                override fun onLoadMore(page: Int, totalItemsCount: Int) {
                    initLoadMore()
                }
            })
        }

        recyclerView?.adapter = groupAdapter
        // Only post rows open the detail screen; clicks on ad and loading rows do nothing.
        groupAdapter.setOnItemClickListener { item, _ ->
            when (item) {
                is ListViewHolder -> {
                    goToDetail(item.postModel)
                }
                is GridViewHolder -> {
                    goToDetail(item.postModel)
                }
            }
        }

        swipeRefresh?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Reset order: empty the list, go back to page 1, cancel the pending request (its
                // onFailure returns early when canceled), restart the ad countdown, then fetch.
                groupAdapter.clear()
                halaman = 1
                postsCall?.cancel()
                adsCount = ITEM_MODEL!!.native_start
                getPosts()
            }
        })
    }

    private fun initLoadMore() {
        // While a request is in flight, extra scroll triggers are dropped. Otherwise a loading row
        // goes at the end, and finishLoad removes it when the page returns.
        if (!isLoading) {
            groupAdapter.add(LoadingViewHolder())
            halaman += 1
            getPosts()
        }
    }

    private fun goToDetail(postModel: PostModel) {
        val intent = Intent(this@MainActivity, DetailActivity::class.java)

        val bundle = Bundle()
        // DetailActivity receives the post under the key "postModel".
        bundle.putSerializable("postModel", postModel)
        intent.putExtras(bundle)

        startActivity(intent)
        // The interstitial is requested after the detail screen has been started.
        showInterstitial(this)
    }

    private fun initNavigationDrawer() {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        val toggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0)
        drawerLayout.addDrawerListener(toggle)
        // syncState makes the toolbar icon match the drawer's current open or closed state.
        toggle.syncState()

        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)

        // The "more" submenu is built only when the list has entries. Each item's id and order
        // equal its index, and its click listener opens that entry's url. Because the listener
        // returns true, the click is consumed there and onNavigationItemSelected is not called for
        // these items.
        if (MORE_MODEL_ARRAY_LIST.size > 0) {
            val subMenu = navigationView.menu.addSubMenu(getString(R.string.menu_more))
            for ((index, model) in MORE_MODEL_ARRAY_LIST.withIndex()) {
                val url = model.url
                val menuItem = subMenu.add(Menu.NONE, index, index, model.title)
                menuItem.setIcon(R.drawable.ic_menu_send)
                menuItem.setOnMenuItemClickListener {
                    shareIntentForUrl(this, url)
                    true
                }
            }
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Only the four fixed ids trigger an action; any other item just closes the drawer.
        when (item.itemId) {
            R.id.nav_share -> {
                goShareApp(this)
            }
            R.id.nav_rate -> {
                goRateApp(this)
            }
            R.id.nav_next -> {
                goNextApp(this)
            }
            R.id.nav_privacy_policy -> {
                dialogPrivacyPolicy(this)
            }
        }

        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)

        // Returning true shows the item as selected.
        return true
    }

    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            // Exiting takes two presses within timeInterval. A press at 10000 ms shows the toast
            // and stores 10000. A press at 12500 exits because 14000 > 12500. A press at 15000
            // would show the toast again and store the new time.
            if (mBackPressed + timeInterval > System.currentTimeMillis()) {
                super.onBackPressed()
                return
            } else {
                Toast.makeText(applicationContext, getString(R.string.exit_confirm), Toast.LENGTH_SHORT).show()
                mBackPressed = System.currentTimeMillis()
            }
        }

    }

    fun getPosts() {
        isLoading = true
        // The spinner is shown only for page 1; later pages show the loading row instead.
        if (halaman == 1) swipeRefresh?.isRefreshing = true

        val client = ApiClient.getClient().create(ApiService::class.java)
        // The call is stored before enqueue so a refresh can cancel it.
        client.getPosts(halaman, applicationContext.packageName).also { postsCall = it }.enqueue(object : Callback<PostResponse> {
            override fun onResponse(call: Call<PostResponse>, response: Response<PostResponse>) {
                val body = response.body()
                // finishLoad runs first so that isLoading clears and the loading row is removed
                // before new rows are appended. finishLoad only checks the last item, so rows
                // added first would leave the loading row in place.
                finishLoad()

                // A null body (an error status) adds nothing and a later page is asked for again.
                if (body != null) {
                    body.data?.forEach {
                        if (SHOW_GRID_VIEW) {
                            groupAdapter.add(GridViewHolder(it))
                        } else {
                            groupAdapter.add(ListViewHolder(it))
                        }

                        // The countdown carries across pages. With native_start 3 and
                        // native_interval 5, ads follow the 3rd, 8th, 13th post and so on.
                        adsCount--
                        if (adsCount <= 0) {
                            groupAdapter.add(AdmobHolder(this@MainActivity))
                            adsCount = ITEM_MODEL!!.native_interval
                        }
                    }
                } else if (halaman > 1) halaman -= 1
            }

            override fun onFailure(call: Call<PostResponse>, t: Throwable) {
                // Canceled by a refresh: the refreshed list stays as it is.
                if (call.isCanceled) return
                // Rolling back a later page means the next scroll asks for the same page again.
                // Page 1 is never decremented.
                if (halaman > 1) halaman -= 1
                finishLoad()
                Log.d("LOG", "Error " + t.message)
                Toast.makeText(applicationContext, "Failed to load, cek your internet connection", Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun finishLoad() {
        swipeRefresh?.isRefreshing = false
        isLoading = false
        // Only the last item is checked. When the list holds a single item, nothing is removed.
        val position = groupAdapter.itemCount - 1
        if (position > 0) {
            val item = groupAdapter.getItem(position)
            if (item is LoadingViewHolder) {
                groupAdapter.removeGroup(position)
            }
        }
    }
}
