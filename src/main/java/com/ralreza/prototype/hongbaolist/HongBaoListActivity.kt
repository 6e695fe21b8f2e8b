/*
 * Opens a list screen for one hongbao group. start packs the group, and the route when one is
 * given, into the intent as protobuf bytes. onCreate hands the group bytes and route to a new
 * HongBaoListFragment.
 */
package com.ralreza.prototype.hongbaolist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.HongBaoProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.ui.base.BaseActivity

class HongBaoListActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Skipped when restoring from saved state, so recreation adds no second fragment.
        if (savedInstanceState == null) {
            // This is the raw byte array written by start, not a parsed group.
            val hongBaoGroup = intent.getSerializableExtra(HongBaoListFragment.ARG_HONGBAO_GROUP)
            addFragment(HongBaoListFragment.newInstance(route, hongBaoGroup))
        }
    }


    companion object {

        fun start(context: Context, route: RouteProto.Route?, group: HongBaoProto.HongBaoGroup) {
            val intent = Intent(context, HongBaoListActivity::class.java)
            intent.putExtra(HongBaoListFragment.ARG_HONGBAO_GROUP, group.toByteArray())
            // A null route leaves this extra absent.
            if (route != null) {
                intent.putExtra("arg_base_route", route.toByteArray())
            }
            context.startActivity(intent)
        }
    }
}
