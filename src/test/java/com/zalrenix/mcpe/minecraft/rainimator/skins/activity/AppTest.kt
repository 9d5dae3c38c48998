/*
 * Drives the real activities under Robolectric against a MockWebServer, which hands out its queued
 * responses one per request, in order. setUp points BASE_URL at that server, resets ITEM_MODEL and
 * marks privacy as accepted, so no consent dialog gets in the way. Each test then queues answers,
 * starts a screen and waits until loading stops. Rows are checked through rows() and started
 * intents through the shadow's next started activity.
 */
package com.zalrenix.mcpe.minecraft.rainimator.skins.activity

import android.app.Activity
import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Looper.getMainLooper
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat.START
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
import com.exceed.newsapplication.helper.Prefs
import com.google.android.gms.ads.AdView
import com.zalrenix.mcpe.minecraft.rainimator.skins.*
import com.zalrenix.mcpe.minecraft.rainimator.skins.helper.*
import com.zalrenix.mcpe.minecraft.rainimator.skins.model.*
import kotlinx.android.synthetic.main.activity_detail.txtTitle
import kotlinx.android.synthetic.main.activity_main.*
import okhttp3.mockwebserver.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import org.robolectric.util.ReflectionHelpers.getField
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val server = MockWebServer()
    private val prefs = Prefs(RuntimeEnvironment.getApplication())
    /**
     * Drops the connection at once, so the app sees a network failure rather than an HTTP error
     * code.
     */
    private val down = MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)

    @Before
    fun setUp() {
        BASE_URL = server.url("/").toString()
        ITEM_MODEL = ItemModel()
        prefs.privacy_policy = true
    }

    /**
     * Builds a posts page titled P plus each number. For example, 1..2 gives
     * {"data":[{"title":"P1"},{"title":"P2"}]}, with no content field.
     */
    private fun page(posts: IntRange) =
        MockResponse().setBody(posts.joinToString(",", """{"data":[""", "]}") { """{"title":"P$it"}""" })

    /**
     * Responses are queued before setup because the activity requests its first page while it
     * starts.
     */
    private fun start(vararg answers: MockResponse): MainActivity {
        answers.forEach(server::enqueue)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { waitFor { !it.isLoading } }
    }

    private fun opened(activity: Activity) = shadowOf(activity).nextStartedActivity

    /**
     * Drawer animations run on the main looper, so this advances time twice and lets the layout
     * compute its scroll before reading the drawer state.
     */
    private fun drawerOpen(activity: MainActivity): Boolean {
        repeat(2) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
            activity.drawer_layout.computeScroll()
        }
        return activity.drawer_layout.isDrawerOpen(START)
    }

    @Test
    fun splashKeepsSettingsAndRestoresThemWhenServerIsDown() {
        // Three splash runs meet a good answer, an HTTP 500 and a dropped connection. Every run
        // must still open MainActivity with the banner id from the first answer.
        server.enqueue(MockResponse().setBody("""{"item":{"admob_banner":"b1"},"more":[{"title":"T","url":"u"}]}"""))
        server.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(down)
        repeat(3) {
            // The in-memory model is cleared each round, so b1 can only come back from what the
            // splash screen stored.
            ITEM_MODEL = ItemModel()
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            waitFor { splash.isFinishing }
            assertEquals(MainActivity::class.java.name, opened(splash).component!!.className)
            assertEquals("b1", ITEM_MODEL!!.admob_banner)
        }
        assertEquals("T", MORE_MODEL_ARRAY_LIST[0].title)
    }

    @Test
    fun gridPagesWithAdRowsLoadingRowAndDetail() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Nothing is queued yet, so the first request is still waiting and the refresh spinner
        // shows.
        assertTrue(activity.swipeRefresh.isRefreshing)
        server.enqueue(page(1..10))
        waitFor { !activity.isLoading }
        server.enqueue(down)
        // The loading row is appended as soon as the end is reached. It must be gone again by the
        // final row check.
        activity.recyclerView.scrollBy(0, 10000)
        assertEquals("LoadingViewHolder", rows(activity).last())
        waitFor { !activity.isLoading }
        server.enqueue(page(11..13))
        // A small scroll up and back down fires the end-of-list listener again, which now gets
        // posts 11 to 13.
        activity.recyclerView.run { scrollBy(0, -9); scrollBy(0, 9) }
        waitFor { !activity.isLoading }
        val posts = (1..13).map { "P$it" }
        val ad = "AdmobHolder"
        // An ad row follows the first 3 posts and then every 5 more: after P3, P8 and P13.
        assertEquals(posts.take(3) + ad + posts.slice(3..7) + ad + posts.drop(8) + ad, rows(activity))
        // The requests are the first page, the failed page 2, and then page 2 again, so a failed
        // page is retried rather than skipped.
        assertTrue(server.run { takeRequest(); takeRequest(); takeRequest().path!!.startsWith("/posts?page=2&") })
        (activity.recyclerView.layoutManager as GridLayoutManager).run {
            // Two columns: post rows span one, and the ad row at position 3 spans both.
            assertEquals(listOf(2, 1, 2), listOf(spanCount, spanSizeLookup.getSpanSize(0), spanSizeLookup.getSpanSize(3)))
        }
        // Position 10 is P9: P1 to P8 plus two ad rows fill positions 0 to 9.
        activity.recyclerView.findViewHolderForAdapterPosition(10)!!.itemView.performClick()
        assertEquals("P9", Robolectric.buildActivity(DetailActivity::class.java, opened(activity)).setup().get().txtTitle.text)
    }

    @Test
    fun refreshReloadsFirstPageAndFailureShowsToast() {
        // Queued answers are the first page, a dropped refresh and a good refresh.
        val activity = start(page(1..4), down, page(1..4))
        // The listener is read from the private field because SwipeRefreshLayout has no getter for
        // it.
        val refresh = getField<OnRefreshListener>(activity.swipeRefresh, "mListener")
        refresh.onRefresh()
        waitFor { !activity.isLoading }
        // The old rows are cleared even though the reload fails.
        assertEquals(listOf<String>(), rows(activity))
        assertEquals("Failed to load, cek your internet connection", ShadowToast.getTextOfLatestToast())
        refresh.onRefresh()
        waitFor { !activity.isLoading }
        // With 4 posts the ad row follows P3. No trailing ad appears because fewer than 5 posts
        // come after it.
        assertEquals(listOf("P1", "P2", "P3", "AdmobHolder", "P4"), rows(activity))
    }

    @Test
    fun drawerItemsDoTheirJobsAndClose() {
        ITEM_MODEL!!.more_app = "next"
        // Set before start so the drawer's submenu is built from these two entries. Item id 1
        // opens the second one.
        MORE_MODEL_ARRAY_LIST = arrayListOf(MoreModel("A", "a"), MoreModel("B", "b"))
        val activity = start(page(1..1))
        val menu = activity.nav_view.menu
        activity.drawer_layout.openDrawer(START, false)
        menu.performIdentifierAction(R.id.nav_share, 0)
        // Sharing also closes the drawer.
        assertFalse(drawerOpen(activity))
        assertEquals("android.intent.action.CHOOSER", opened(activity).action)
        menu.performIdentifierAction(R.id.nav_rate, 0)
        assertEquals("market://details?id=" + activity.packageName, opened(activity).dataString)
        menu.performIdentifierAction(R.id.nav_next, 0)
        assertEquals("next", opened(activity).dataString)
        menu.performIdentifierAction(1, 0)
        assertEquals("b", opened(activity).dataString)
        menu.performIdentifierAction(R.id.nav_privacy_policy, 0)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun startDialogsBannerPermissionAndBack() {
        // Consent has not been given yet, so the privacy dialog shows at start.
        prefs.privacy_policy = false
        ITEM_MODEL!!.admob_banner = "unit"
        val activity = start(page(1..1))
        assertEquals("unit", (activity.lyBannerAds.getChildAt(0) as AdView).adUnitId)
        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE", shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(BUTTON_POSITIVE).performClick()
        waitFor { prefs.privacy_policy }
        activity.drawer_layout.openDrawer(START, false)
        // The first back press only closes the drawer, with no toast. The second shows the exit
        // warning, and the third finishes the activity.
        activity.onBackPressed()
        assertFalse(drawerOpen(activity))
        assertNull(ShadowToast.getTextOfLatestToast())
        activity.onBackPressed()
        assertEquals(activity.getString(R.string.exit_confirm), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        // After consent, a new start shows no dialog, so the latest dialog is still the old one.
        start(page(1..1))
        assertEquals(dialog, ShadowDialog.getLatestDialog())
        // A non-empty redirect_app makes start offer the redirect dialog, and its OK button opens
        // that URL.
        ITEM_MODEL!!.redirect_app = "new"
        val redirected = start(page(1..1))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(BUTTON_POSITIVE).performClick()
        // Runs the work the click posted to the main looper before the check.
        shadowOf(getMainLooper()).idle()
        assertEquals("new", opened(redirected).dataString)
    }
}
