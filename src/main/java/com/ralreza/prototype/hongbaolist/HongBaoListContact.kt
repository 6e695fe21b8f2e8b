/*
 * Pairs a hongbao list view with its presenter. The presenter's getLeast, getList and qiang each
 * return an Int. Their results arrive through the matching View callbacks, each taking a nullable
 * result and a nullable exception.
 */
package com.ralreza.prototype.hongbaolist

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.HongBaoProto

interface HongBaoListContact {

    interface View : BaseView<Presenter> {

        fun onGetList(append: Boolean, hongBaoList: List<HongBaoProto.HongBao>?, exception: Exception?)

        fun onGetLeastHongBao(hongbao: HongBaoProto.HongBao?, exception: Exception?)

        fun onQiangResult(response: HongBaoProto.QiangHongBaoResponse?, exception: Exception?)
    }


    interface Presenter : BasePresenter<View> {

        fun getLeast(groupId: Int, lastId: Int): Int

        fun getList(groupId: Int, refresh: Boolean): Int

        fun qiang(hongbaoId: Int): Int
    }
}
