/*
 * Shows the hong bao of one group as rows and keeps them in step with the presenter. The group
 * arrives as protobuf bytes under ARG_HONGBAO_GROUP; onCreateView parses them, attaches the
 * presenter and asks for a refreshed first page. The more button asks for the page after the last
 * row, and the newest button asks for one hong bao newer than firstId. A row click grabs that hong
 * bao, and every reply comes back through one of the three on callbacks.
 */
package com.ralreza.prototype.hongbaolist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.ralreza.library.base.YHandler
import com.ralreza.news.yanquekx.R
import com.ralreza.prototype.data.proto.HongBaoProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.ui.base.BaseFragment
import java.io.Serializable

class HongBaoListFragment : BaseFragment(), HongBaoListContact.View {

    private lateinit var presenter: HongBaoListContact.Presenter
    private lateinit var list: LinearLayout
    /**
     * Id of the top row, sent by the newest button as the id to go beyond; it stays 0 until a page
     * is shown, and also when a refreshed page is empty.
     */
    private var firstId = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_hong_bao_list, container, false)
        list = view.findViewById(R.id.list)
        // Needs a ByteArray under this key: any other type makes the cast throw, and a missing
        // argument bundle fails at arguments!!.
        val group = HongBaoProto.HongBaoGroup.parseFrom(arguments!!.getSerializable(ARG_HONGBAO_GROUP) as ByteArray)
        presenter = HongBaoListPresenter(NetModel(getString(R.string.base_url)), YHandler())
        presenter.attach(this)
        // Clicks made while a page is still loading send nothing, because the presenter refuses a
        // second request of the same kind and returns -1.
        view.findViewById<View>(R.id.more).setOnClickListener { presenter.getList(group.id, false) }
        view.findViewById<View>(R.id.newest).setOnClickListener { presenter.getLeast(group.id, firstId) }
        presenter.getList(group.id, true)
        return view
    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

    override fun onGetList(append: Boolean, hongBaoList: List<HongBaoProto.HongBao>?, exception: Exception?) {
        if (hongBaoList == null) {
            toast(exception?.message)
            return
        }
        // A refreshed page replaces all rows and takes its first row as the new firstId; an
        // appended page keeps both the rows and firstId.
        if (!append) {
            list.removeAllViews()
            firstId = hongBaoList.firstOrNull()?.id ?: 0
        }
        // Index -1 adds each row at the end, so a page keeps the order in which it arrived.
        hongBaoList.forEach { show(it, -1) }
    }

    override fun onGetLeastHongBao(hongbao: HongBaoProto.HongBao?, exception: Exception?) {
        if (hongbao == null) {
            toast(exception?.message)
            return
        }
        // The newer hong bao goes above all rows and becomes the id that the next newest click
        // starts from.
        firstId = hongbao.id
        show(hongbao, 0)
    }

    override fun onQiangResult(response: HongBaoProto.QiangHongBaoResponse?, exception: Exception?) {
        toast(if (response == null) exception?.message else getString(R.string.got, response.amount))
    }

    private fun show(hongBao: HongBaoProto.HongBao, index: Int) {
        addRow(list, getString(R.string.hong_bao_row, hongBao.amount, hongBao.left, hongBao.count), index) {
            presenter.qiang(hongBao.id)
        }
    }

    companion object {
        const val ARG_HONGBAO_GROUP = "arg_hongbao_group"

        /**
         * group is stored as Serializable but read back as a ByteArray, so callers must pass the
         * group's bytes.
         */
        fun newInstance(route: RouteProto.Route?, group: Serializable?) = HongBaoListFragment().apply {
            arguments = BaseFragment.routeArguments(route)
            arguments!!.putSerializable(ARG_HONGBAO_GROUP, group)
        }
    }
}
