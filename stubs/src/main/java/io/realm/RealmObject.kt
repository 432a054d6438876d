// Stand-in for Realm Java's RealmModel / RealmObject: model classes extend RealmObject. The state
// (managed, deleted, listeners) is kept by RealmStore, keyed by the object's identity.
package io.realm

interface RealmModel

abstract class RealmObject : RealmModel {
	/** An unmanaged object is always valid; a managed one until it is deleted. */
	val isValid: Boolean get() = RealmStore.isValid(this)
	val isManaged: Boolean get() = RealmStore.isManaged(this)
	val realm: Realm get() = Realm.getDefaultInstance()

	fun deleteFromRealm() {
		check(Realm.getDefaultInstance().isInTransaction) { "Cannot modify managed objects outside of a write transaction." }
		RealmStore.delete(this)
	}

	fun <E : RealmModel> addChangeListener(listener: RealmObjectChangeListener<E>) = addListener(listener)
	fun <E : RealmModel> addChangeListener(listener: RealmChangeListener<E>) = addListener(listener)
	fun <E : RealmModel> removeChangeListener(listener: RealmObjectChangeListener<E>) = removeListener(listener)
	fun <E : RealmModel> removeChangeListener(listener: RealmChangeListener<E>) = removeListener(listener)
	fun removeAllChangeListeners() {
		RealmStore.objectListeners.remove(this)
	}

	private fun addListener(listener: Any) {
		RealmStore.objectListeners.getOrPut(this) { ArrayList() }.add(listener)
	}

	private fun removeListener(listener: Any) {
		RealmStore.objectListeners[this]?.remove(listener)
	}
}

fun interface RealmChangeListener<T> {
	fun onChange(t: T)
}

fun interface RealmObjectChangeListener<T> {
	fun onChange(t: T, changeSet: ObjectChangeSet?)
}

fun interface OrderedRealmCollectionChangeListener<T> {
	fun onChange(t: T, changeSet: OrderedCollectionChangeSet)
}

/** Which fields of an object a commit changed, or that it deleted the object. */
class ObjectChangeSet internal constructor(val changedFields: Array<String>, val isDeleted: Boolean) {
	fun isFieldChanged(fieldName: String): Boolean = fieldName in changedFields
}

/** Passed to collection listeners; the callers never read it. */
class OrderedCollectionChangeSet internal constructor()

enum class Sort { ASCENDING, DESCENDING }

enum class Case { SENSITIVE, INSENSITIVE }
