/*
 * Opens the reading detail screen for a route and hosts its fragment. start parses the route's
 * ReadingItem and packs the route bytes, base URL, item id and title into the intent. onCreate
 * reads those extras back into ReadDetailFragment, and back presses go to that fragment first.
 */
package com.ralreza.prototype.readdetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.ReadTaskProto.ReadingItem
import com.ralreza.prototype.data.proto.RouteProto.Route
import com.ralreza.prototype.ui.base.BaseActivity
import com.ralreza.prototype.ui.base.BaseFragment

class ReadDetailActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun start(context: Context?, route: Route?) {
            // Any exception, such as item bytes that fail to parse as a ReadingItem, is swallowed
            // and nothing opens.
            try {
                if (route != null) {
                    val item = ReadingItem.parseFrom(route.item)
                    val starter = Intent(context, ReadDetailActivity::class.java)
                    starter.putExtra("arg_base_route", route.toByteArray())
                    starter.putExtra("arg_basic_url", item.basicUrl)
                    starter.putExtra("arg_reading_item_id", item.itemId)
                    starter.putExtra("arg_reading_title", item.title)
                    context?.startActivity(starter)
                }
            } catch (e: Exception) {
                //ignore
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs only on first creation; after recreation the fragment manager restores the
        // existing fragment.
        if (savedInstanceState == null) {
            addFragment(ReadDetailFragment.newInstance(
                    route,
                    intent.getStringExtra("arg_basic_url"),
                    intent.getIntExtra("arg_reading_item_id", 0),
                    intent.getStringExtra("arg_reading_title")))
        }
    }

    override fun onBackPressed() {
        // The current fragment gets the first chance to handle the back press
        val back = supportFragmentManager?.findFragmentById(android.R.id.content)
        var handled = false
        if (back is BaseFragment) {
            handled = back.onBackPressed()
        }
        // Default handling runs only if the fragment is not a BaseFragment or its onBackPressed
        // returned false.
        if (!handled) {
            super.onBackPressed()
        }
    }
}
