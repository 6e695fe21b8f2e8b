package com.ralreza.prototype.exception

/** A reply whose code is not a success code; msg is the server's message. */
class ApiException(val code: Int, msg: String?) : Exception(msg)
