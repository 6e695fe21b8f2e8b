/*
 * Launches the reading-task screen. start() puts an optional route into the intent as protobuf
 * bytes, and onCreate adds a ReadTaskFragment only on first creation.
 */
package com.ralreza.prototype.readtask

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.ui.base.BaseActivity

class ReadTaskActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A saved state means the fragment is already restored, so adding it again would create a
        // duplicate.
        if (savedInstanceState == null) {
            addFragment(ReadTaskFragment.newInstance(route))
        }
    }

    companion object {

        @JvmStatic
        fun start(context: Context?, route: RouteProto.Route?) {
            val intent = Intent(context, ReadTaskActivity::class.java)
            // A null route leaves the extra out, and a null context means nothing is started.
            if (route != null) {
                intent.putExtra("arg_base_route", route.toByteArray())
            }
            context?.startActivity(intent)
        }

    }
}
