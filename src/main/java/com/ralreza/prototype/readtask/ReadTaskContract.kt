package com.ralreza.prototype.readtask

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.ReadTaskProto

interface ReadTaskContract {

    interface View2 : BaseView<Presenter> {

        /**
         * Called with items and null on success, or null and the failure.
         */
        fun showItems(items: List<ReadTaskProto.ReadingItem>?, exp: java.lang.Exception?)

    }

    interface Presenter : BasePresenter<View2> {

        fun loadItems()

    }

}
