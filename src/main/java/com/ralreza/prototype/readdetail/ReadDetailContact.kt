/*
 * Pairs the reading detail view and presenter. The presenter loads or submits a task by id, and
 * the view receives each outcome as either a result or an exception.
 */
package com.ralreza.prototype.readdetail

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.ReadTaskProto.ReadingTask
import com.ralreza.prototype.data.proto.ReadTaskProto.SubmitTaskResponse

interface ReadDetailContact {
    interface View : BaseView<Presenter> {
        fun onItem(item: ReadingTask?, exception: Exception?)
        fun onTaskResponse(response: SubmitTaskResponse?, exception: Exception?)
    }

    interface Presenter : BasePresenter<View> {
        fun getTask(id: Int)
        fun submit(id: Int)
    }
}
