package com.ralreza.prototype.ui.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.ralreza.prototype.data.proto.RouteProto

open class BaseFragment : Fragment() {

    /** Lets the fragment handle a back press; false leaves it to the activity. */
    open fun onBackPressed(): Boolean = false

    val route: RouteProto.Route?
        get() = arguments?.getByteArray("arg_base_route")?.let { RouteProto.Route.parseFrom(it) }

    fun toast(text: String?) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    /** Adds a clickable text row to a list, at index (-1 for the end). */
    fun addRow(list: LinearLayout, text: String, index: Int = -1, onClick: (View) -> Unit) {
        val row = TextView(context)
        row.text = text
        row.setOnClickListener(onClick)
        list.addView(row, index)
    }

    companion object {
        fun routeArguments(route: RouteProto.Route?): Bundle {
            val arguments = Bundle()
            if (route != null) {
                arguments.putByteArray("arg_base_route", route.toByteArray())
            }
            return arguments
        }
    }
}
