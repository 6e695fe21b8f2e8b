/*
 * Lists the reading items as rows; a tap opens ReadDetailActivity with a Route that carries the
 * tapped item's bytes. The tips button opens ReadTaskTipsDialog, and only its btn1 goes on to the
 * group screen. The presenter is attached before loadItems, so the reply reaches showItems, and it
 * is detached with the view.
 */
package com.ralreza.prototype.readtask

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.ralreza.library.base.YHandler
import com.ralreza.news.yanquekx.R
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.hongbaogroups.HongBaoGroupActivity
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.readdetail.ReadDetailActivity
import com.ralreza.prototype.ui.base.BaseFragment

class ReadTaskFragment : BaseFragment(), ReadTaskContract.View {

    private lateinit var presenter: ReadTaskContract.Presenter
    private lateinit var list: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_read_task, container, false)
        list = view.findViewById(R.id.list)
        view.findViewById<View>(R.id.tips).setOnClickListener {
            // fragmentManager!! needs the fragment to be attached when the tips button is tapped.
            ReadTaskTipsDialog.show(fragmentManager!!) {
                // Any button other than btn1 starts nothing from this handler.
                if (it.id == R.id.btn1) HongBaoGroupActivity.start(context!!, route)
            }
        }
        presenter = ReadTaskPresenter(NetModel(getString(R.string.base_url)), YHandler())
        presenter.attach(this)
        presenter.loadItems()
        return view
    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

    override fun showItems(items: List<ReadTaskProto.ReadingItem>?, exception: Exception?) {
        // A null list means the load failed, so only the exception's message is shown.
        if (items == null) {
            toast(exception?.message)
            return
        }
        for (item in items) {
            addRow(list, item.title) {
                // The new Route is built from the item's bytes alone; this fragment's own route is
                // not added to it.
                ReadDetailActivity.start(context, RouteProto.Route.newBuilder().setItem(item.toByteString()).build())
            }
        }
    }

    companion object {
        fun newInstance(route: RouteProto.Route?) =
                ReadTaskFragment().apply { arguments = BaseFragment.routeArguments(route) }
    }
}
