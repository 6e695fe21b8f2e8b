/*
 * Shows one article: its title and page come from the arguments, and the presenter supplies the
 * task's coins and handles its submission. The argument keys written by newInstance must match the
 * ones read in onCreateView. The presenter is built and attached per view and detached in
 * onDestroyView. A back press first steps back through the page's history.
 */
package com.ralreza.prototype.readdetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.ralreza.library.base.YHandler
import com.ralreza.news.yanquekx.R
import com.ralreza.prototype.data.proto.ReadTaskProto.ReadingTask
import com.ralreza.prototype.data.proto.ReadTaskProto.SubmitTaskResponse
import com.ralreza.prototype.data.proto.RouteProto.Route
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.ui.base.BaseFragment

class ReadDetailFragment : BaseFragment(), ReadDetailContact.View {

    private lateinit var presenter: ReadDetailContact.Presenter
    private lateinit var web: WebView
    private lateinit var coins: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_read_detail, container, false)
        // getInt gives 0 when the key is absent, so the task request would then be for item 0.
        val itemId = arguments!!.getInt("arg_reading_item_id")
        view.findViewById<TextView>(R.id.title).text = arguments!!.getString("arg_reading_title")
        coins = view.findViewById(R.id.coins)
        web = view.findViewById(R.id.web)
        web.loadUrl(arguments!!.getString("arg_basic_url"))
        presenter = ReadDetailPresenter(NetModel(getString(R.string.base_url)), YHandler())
        presenter.attach(this)
        // Each click submits again; repeating a submission is left to the server to refuse.
        view.findViewById<View>(R.id.submit).setOnClickListener { presenter.submit(itemId) }
        presenter.getTask(itemId)
        return view
    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

    /**
     * Returns true only when the WebView had history and stepped back; false lets the activity
     * handle the press.
     */
    override fun onBackPressed() = web.canGoBack().also { if (it) web.goBack() }

    override fun onItem(item: ReadingTask?, exception: Exception?) {
        when {
            item == null -> toast(exception?.message)
            // A done task shows the done text in place of its coin count.
            item.done -> coins.setText(R.string.done)
            else -> coins.text = getString(R.string.coins, item.coin)
        }
    }

    override fun onTaskResponse(response: SubmitTaskResponse?, exception: Exception?) {
        // A null response means failure, so the exception's message is toasted; otherwise the
        // granted string is formatted with the coins.
        toast(if (response == null) exception?.message else getString(R.string.granted, response.coin))
    }

    companion object {
        /**
         * The keys set here must match the ones onCreateView reads, and routeArguments creates the
         * bundle before the other values are added.
         */
        fun newInstance(route: Route?, basicUrl: String?, itemId: Int, title: String?) = ReadDetailFragment().apply {
            arguments = BaseFragment.routeArguments(route)
            arguments!!.putString("arg_basic_url", basicUrl)
            arguments!!.putInt("arg_reading_item_id", itemId)
            arguments!!.putString("arg_reading_title", title)
        }
    }
}
