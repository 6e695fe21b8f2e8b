/*
 * Pairs the group screen's view and presenter. The presenter fetches the group list and queries
 * one group's right, and the view receives each result with either the data or an exception set.
 */
package com.ralreza.prototype.hongbaogroups

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.HongBaoProto

interface HongBaoGroupContact {

    interface View : BaseView<Presenter> {
        fun onGroupList(groups: List<HongBaoProto.HongBaoGroup>?, exception: Exception?)

        fun onQueryRight(group: HongBaoProto.HongBaoGroup?, exception: Exception?)
    }

    interface Presenter : BasePresenter<View> {
        fun getGroupList()

        fun queryRight(group: HongBaoProto.HongBaoGroup)
    }
}
