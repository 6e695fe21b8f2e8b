/*
 * Robolectric tests for the reading list, its tips dialog and the detail screen, run against
 * StubServer. StubServer serves three items whose titles, page URLs and coins follow their ids,
 * and a submitted task stays done for the rest of the JVM. openItems and openDetail chain the
 * screens by building the activity that a row click started. The last test calls
 * ReadDetailPresenter directly with an anonymous view to see how a server error arrives.
 */
package com.ralreza.prototype

import android.support.v4.app.FragmentActivity
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.ralreza.library.base.YHandler
import com.ralreza.news.yanquekx.R
import com.ralreza.prototype.data.proto.ReadTaskProto.*
import com.ralreza.prototype.exception.ApiException
import com.ralreza.prototype.hongbaogroups.HongBaoGroupActivity
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.readdetail.*
import com.ralreza.prototype.readtask.ReadTaskActivity
import com.ralreza.stub.StubServer
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReadTaskTest {

    @Before
    fun startServer() = StubServer.start()

    /**
     * Three rows means every item StubServer serves has been shown.
     */
    private fun openItems() = Robolectric.setupActivity(ReadTaskActivity::class.java).also { a ->
        waitFor { rows(a).size == 3 }
    }

    /**
     * The basic URL StubServer gives item itemId.
     */
    private fun url(itemId: Int) = "data:text/html,Article $itemId"

    private fun openDetail(itemId: Int): FragmentActivity {
        // Rows follow item ids 1 to 3 in order.
        clickRow(openItems(), itemId - 1)
        // Returns without waiting for the coins; tests that check them wait for them.
        return Robolectric.buildActivity(ReadDetailActivity::class.java, startedIntent()).setup().get()
    }

    @Test
    fun itemsShowTheirTitles() {
        assertEquals(listOf("Article 1", "Article 2", "Article 3"), rows(openItems()))
    }

    @Test
    fun tipsDialogOpensGroupsOrOnlyCloses() {
        val activity = openItems()
        val dialog = { activity.supportFragmentManager.findFragmentByTag("ReadTaskTipsDialog") }
        // btn2 goes first because startedIntentOrNull consumes intents; checking after btn1 would
        // take the group screen's intent.
        for (button in listOf(R.id.btn2, R.id.btn1)) {
            activity.findViewById<View>(R.id.tips).performClick()
            waitFor { dialog() != null }
            dialog()!!.view!!.findViewById<View>(button).performClick()
            // Either button is expected to close the dialog.
            waitFor { dialog() == null }
            if (button == R.id.btn2) assertNull(startedIntentOrNull())
        }
        // The only intent recorded is the one from btn1.
        assertEquals(HongBaoGroupActivity::class.java.name, startedIntent().component!!.className)
    }

    @Test
    fun tappingItemOpensItsDetail() {
        clickRow(openItems(), 1)
        val intent = startedIntent()
        assertEquals(ReadDetailActivity::class.java.name, intent.component!!.className)
        // The test expects ReadDetailActivity.start to unpack the route's item into these three
        // extras.
        assertEquals(url(2), intent.getStringExtra("arg_basic_url"))
        assertEquals(2, intent.getIntExtra("arg_reading_item_id", 0))
        assertEquals("Article 2", intent.getStringExtra("arg_reading_title"))
    }

    @Test
    fun detailShowsTitlePageAndCoins() {
        val activity = openDetail(2)
        assertEquals("Article 2", activity.findViewById<TextView>(R.id.title).text.toString())
        assertEquals(url(2), activity.findViewById<WebView>(R.id.web).url)
        // Coins are 10 per item id, so item 2 shows 20 coins once the task reply arrives.
        waitFor { activity.findViewById<TextView>(R.id.coins).text.toString() == "20 coins" }
    }

    @Test
    fun submitGrantsCoinsOnce() {
        // Item 3 is used only here: its task stays done afterwards, while
        // detailShowsTitlePageAndCoins expects item 2 not to be done.
        val submit = openDetail(3).findViewById<View>(R.id.submit)
        submit.performClick()
        // 30 is 10 times item id 3.
        waitForToast("30 coins granted")
        submit.performClick()
        waitForToast("Task already done")
    }

    @Test
    fun backGoesBackInPageThenCloses() {
        val activity = openDetail(1)
        val web = activity.findViewById<WebView>(R.id.web)
        // The page was shown, then a link in it followed.
        shadowOf(web).pushEntryToHistory(url(1))
        shadowOf(web).pushEntryToHistory(url(2))
        // The first back should step the WebView back to url(1) and be consumed, so the activity
        // keeps running.
        activity.onBackPressed()
        assertEquals(url(1), web.url)
        assertFalse(activity.isFinishing)
        // With no history left, the fragment returns false and the activity finishes.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun unknownTaskReachesViewAsApiException() {
        var exception: Exception? = null
        val presenter = ReadDetailPresenter(NetModel(StubServer.BASE_URL), YHandler())
        presenter.attach(object : ReadDetailContact.View {
            override fun onItem(item: ReadingTask?, e: Exception?) {
                exception = e
            }

            override fun onTaskResponse(response: SubmitTaskResponse?, e: Exception?) {}
        })
        // StubServer has no task 99 and answers with code 2 and the msg No such task, which the
        // view should receive as an ApiException.
        presenter.getTask(99)
        waitFor { exception != null }
        assertEquals(2, (exception as ApiException).code)
        assertEquals("No such task", exception!!.message)
    }
}
