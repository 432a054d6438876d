package com.selvalia.timesquare.extensions

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import kotlin.properties.ReadOnlyProperty

/**
 * Looks the view up on every read, so a view added later is found and a missing one is null.
 */
fun <V : View> View.bindOptionalView(id: Int): ReadOnlyProperty<View, V?> =
	ReadOnlyProperty { thisRef, _ -> thisRef.findViewById<V>(id) }

fun <V : View> RecyclerView.ViewHolder.bindView(id: Int): ReadOnlyProperty<RecyclerView.ViewHolder, V> =
	ReadOnlyProperty { thisRef, property ->
		thisRef.itemView.findViewById<V>(id) ?: throw IllegalStateException("View ID $id for '${property.name}' not found.")
	}
