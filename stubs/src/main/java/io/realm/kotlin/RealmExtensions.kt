// Stand-in for Realm Java's Kotlin extensions (io.realm.kotlin): where<T>() and oneOf.
package io.realm.kotlin

import io.realm.Realm
import io.realm.RealmModel
import io.realm.RealmQuery

inline fun <reified T : RealmModel> Realm.where(): RealmQuery<T> = where(T::class.java)

/** Matches when the field's value is one of [values]; an empty array matches nothing. */
fun <T> RealmQuery<T>.oneOf(propertyName: String, values: Array<out Any?>): RealmQuery<T> = `in`(propertyName, values)
