/*
 * Shows hong bao groups as rows and, on a tap, either toasts a tip or opens that group's list.
 * onCreateView builds a presenter with its own NetModel and YHandler and attaches this view before
 * asking for groups, so the reply has a view to reach. onDestroyView detaches the presenter. Both
 * callbacks treat a null result as failure and toast the exception's message.
 */
package com.ralreza.prototype.hongbaogroups

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.ralreza.library.base.YHandler
import com.ralreza.news.yanquekx.R
import com.ralreza.prototype.data.proto.HongBaoProto
import com.ralreza.prototype.hongbaolist.HongBaoListActivity
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.ui.base.BaseFragment

class HongBaoGroupFragment : BaseFragment(), HongBaoGroupContact.View {

    private lateinit var presenter: HongBaoGroupContact.Presenter
    private lateinit var list: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_hong_bao_group, container, false)
        list = view.findViewById(R.id.list)
        presenter = HongBaoGroupPresenter(NetModel(getString(R.string.base_url)), YHandler())
        presenter.attach(this)
        presenter.getGroupList()
        return view
    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

    override fun onGroupList(groups: List<HongBaoProto.HongBaoGroup>?, exception: Exception?) {
        if (groups == null) {
            toast(exception?.message)
            return
        }
        for (group in groups) {
            // Each row shows the group's name and expireTime through the group_row string, and its
            // click handler keeps that group so the right is queried for the row that was tapped.
            addRow(list, getString(R.string.group_row, group.name, group.expireTime)) {
                presenter.queryRight(group)
            }
        }
    }

    override fun onQueryRight(group: HongBaoProto.HongBaoGroup?, exception: Exception?) {
        when {
            group == null -> toast(exception?.message)
            // A group that has a right only toasts its tips and stays on this screen; a group
            // without one opens HongBaoListActivity with this fragment's route and the group.
            group.hasRight() -> toast(group.right.tips)
            else -> HongBaoListActivity.start(context!!, route, group)
        }
    }
}
