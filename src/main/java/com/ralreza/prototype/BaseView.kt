/*
 * Declares nothing; the type parameter only ties a view type to its paired type.
 */
package com.ralreza.prototype

interface BaseView<T>
