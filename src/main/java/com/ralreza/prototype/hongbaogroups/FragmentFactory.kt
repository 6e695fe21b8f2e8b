/*
 * Builds a HongBaoGroupFragment with the route packed into its arguments by
 * BaseFragment.routeArguments, where its route property reads it back.
 */
package com.ralreza.prototype.hongbaogroups

import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.ui.base.BaseFragment

object FragmentFactory {

    fun hongBaoGroup(route: RouteProto.Route?) =
            HongBaoGroupFragment().apply { arguments = BaseFragment.routeArguments(route) }
}
