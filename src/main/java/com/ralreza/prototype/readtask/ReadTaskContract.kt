/*
 * Links the reading-task view and presenter: loadItems on the presenter ends in showItems, which
 * gets either the items or an exception.
 */
package com.ralreza.prototype.readtask

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.ReadTaskProto

interface ReadTaskContract {

    interface View : BaseView<Presenter> {

        fun showItems(items: List<ReadTaskProto.ReadingItem>?, exception: Exception?)

    }

    interface Presenter : BasePresenter<View> {

        fun loadItems()

    }

}
