/*
 * Runs the app once against the local stub server under Robolectric. It prints what the main
 * screen shows: the toolbar title, the list rows, and the drawer entries with their submenus. It
 * asserts nothing except that the splash screen finishes and loading ends in time.
 */
package com.zalrenix.mcpe.minecraft.rainimator.skins.activity

import android.os.Looper
import com.zalrenix.mcpe.minecraft.rainimator.skins.holder.GridViewHolder
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import server.StubServer

/**
 * Polls up to 200 times, 25 ms apart (about 5 s). Each round it drains the paused main looper, so
 * callbacks posted from network threads run before done is checked.
 */
fun waitFor(done: () -> Boolean) {
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(25)
    }
    fail("timed out")
}

/**
 * Post rows appear as their title and other rows as their class name, for example AdmobHolder.
 */
fun rows(activity: MainActivity) = (0 until activity.groupAdapter.itemCount).map {
    val item = activity.groupAdapter.getItem(it)
    (item as? GridViewHolder)?.postModel?.title ?: item.javaClass.simpleName
}

@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        // Port 8080 matches the default BASE_URL.
        val server = StubServer.start(8080)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor { splash.isFinishing }
        // Starts MainActivity with the intent that SplashActivity issued, so it gets whatever
        // extras the splash screen passed.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        waitFor { !main.isLoading }
        println("Toolbar: " + main.toolbar.title)
        rows(main).forEach { println("Row: $it") }
        for (item in main.nav_view.menu.run { (0 until size()).map(::getItem) }) {
            println("Drawer: " + item.title)
            item.subMenu?.run { (0 until size()).forEach { println("Drawer:   " + getItem(it).title) } }
        }
        server.stop(0)
    }
}
