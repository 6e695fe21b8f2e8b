/*
 * Robolectric tests that run the group and list screens against StubServer over real HTTP, waiting
 * on the main looper for rows and toasts. Each test starts the server if it is not already
 * running, and its data lives in one object for the whole JVM, so grabs, hit counts and released
 * hong bao carry over between tests. openGroups and openList chain the screens by turning the
 * intent that a row click started into a real activity. The last test drives HongBaoGroupPresenter
 * directly with a plain view object.
 */
package com.ralreza.prototype

import android.app.Activity
import android.view.View
import com.ralreza.library.base.YHandler
import com.ralreza.news.yanquekx.R
import com.ralreza.prototype.data.proto.HongBaoProto.HongBaoGroup
import com.ralreza.prototype.hongbaogroups.*
import com.ralreza.prototype.hongbaolist.*
import com.ralreza.prototype.network.NetModel
import com.ralreza.stub.StubServer
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class HongBaoTest {

    @Before
    fun startServer() = StubServer.start()

    /**
     * Three rows means every group StubServer holds has been shown.
     */
    private fun openGroups() = Robolectric.setupActivity(HongBaoGroupActivity::class.java).also { a ->
        waitFor { rows(a).size == 3 }
    }

    private fun openList(groupId: Int): Activity {
        // Rows follow group ids 1 to 3 in order, so id n is row n - 1.
        clickRow(openGroups(), groupId - 1)
        // Robolectric only records startActivity, so the list activity is built from the captured
        // intent.
        val activity = Robolectric.buildActivity(HongBaoListActivity::class.java, startedIntent()).setup().get()
        // Ten rows is the first page: StubServer holds 20 per group when loaded and returns ten at
        // a time.
        waitFor { rows(activity).size == 10 }
        return activity
    }

    @Test
    fun groupsShowNameAndSecondsLeft() {
        val rows = rows(openGroups())
        // Morning expires 3600 s after StubServer loads and Yesterday 600 s before, so the test
        // expects a four-digit count starting with 3, then a negative one.
        assertTrue(rows[0].matches(Regex("Morning, 3\\d{3} s left")))
        assertTrue(rows[2].matches(Regex("Yesterday, -\\d+ s left")))
    }

    @Test
    fun openGroupStartsListAndExpiredGroupShowsTips() {
        val activity = openGroups()
        clickRow(activity, 2)
        // Yesterday has already expired, so the tip comes back and is expected as a toast.
        waitForToast("Yesterday has expired")
        clickRow(activity, 0)
        val intent = startedIntent()
        assertEquals(HongBaoListActivity::class.java.name, intent.component!!.className)
        assertEquals("Morning", HongBaoGroup.parseFrom(intent.getByteArrayExtra(HongBaoListFragment.ARG_HONGBAO_GROUP)).name)
        // The Morning click's intent was taken above, so null here shows that the expired group
        // started nothing.
        assertNull(startedIntentOrNull())
    }

    @Test
    fun moreAppendsNextPage() {
        val activity = openList(1)
        val firstPage = rows(activity)
        // More sends the tenth row's id as lastId, so the next ten older hong bao come back.
        activity.findViewById<View>(R.id.more).performClick()
        waitFor { rows(activity).size == 20 }
        assertEquals(firstPage, rows(activity).take(10))
    }

    @Test
    fun newestPutsNewerPacketOnTop() {
        // Setting releaseMillis restarts StubServer's wait, so no hong bao is added while the list
        // opens and the first newest click finds nothing newer.
        StubServer.releaseMillis = 60_000
        val activity = openList(2)
        val newest = activity.findViewById<View>(R.id.newest)
        newest.performClick()
        waitForToast("No newer red packet")
        StubServer.releaseMillis = 50
        // After 100 ms at the 50 ms interval, the next request releases at least one more per
        // group; getLeast returns only the newest above firstId, so exactly one row is added.
        Thread.sleep(100)
        newest.performClick()
        waitFor { rows(activity).size == 11 }
        // Restores the 30 s interval because StubServer's state outlives this test.
        StubServer.releaseMillis = 30_000
    }

    @Test
    fun grabShowsAmountThenServerMessage() {
        val activity = openList(1)
        // Rows containing ", 0/" have none left; StubServer empties every fourth id, and grabbing
        // one of those fails with None left.
        val index = rows(activity).indexOfFirst { !it.contains(", 0/") }
        // The amount is split evenly by count with integer division, so a row of ¥400 with 3 to
        // share expects Got ¥133.
        val (amount, count) = Regex("¥(\\d+), \\d+/(\\d+) left").find(rows(activity)[index])!!.destructured
        clickRow(activity, index)
        waitForToast("Got ¥${amount.toInt() / count.toInt()}")
        clickRow(activity, index)
        // StubServer keeps grabbed ids for the whole JVM, so a second grab fails with code 4 and
        // its msg becomes the toast.
        waitForToast("Already grabbed")
    }

    @Test
    fun groupListRules() {
        val results = mutableListOf<Any?>()
        val view = object : HongBaoGroupContact.View {
            override fun onGroupList(groups: List<HongBaoGroup>?, exception: Exception?) {
                results.add(groups ?: exception)
            }

            override fun onQueryRight(group: HongBaoGroup?, exception: Exception?) {}
        }
        val presenter = HongBaoGroupPresenter(NetModel(StubServer.BASE_URL), YHandler())
        presenter.attach(view)
        // A second call while the first is under way sends no request.
        val before = StubServer.hits["hongBao/getGroupList"] ?: 0
        presenter.getGroupList()
        presenter.getGroupList()
        waitFor { results.size == 1 }
        assertEquals(before + 1, StubServer.hits["hongBao/getGroupList"])
        // After detach no result reaches the view.
        presenter.getGroupList()
        presenter.detach()
        // The sleep gives the request time to finish, and waitFor { true } runs the main looper
        // once, so any posted reply would be handled before the count is checked.
        Thread.sleep(300)
        waitFor { true }
        assertEquals(1, results.size)
        // With nothing listening, the failure reaches the view as an exception.
        val unreachable = HongBaoGroupPresenter(NetModel("http://127.0.0.1:1/"), YHandler())
        unreachable.attach(view)
        unreachable.getGroupList()
        waitFor { results.size == 2 }
        assertTrue(results[1] is IOException)
    }
}
