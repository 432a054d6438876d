// Stand-in for Realm Java's io.realm.Realm: a handle on the one in-memory RealmStore of the process.
// Realm.init may be called any number of times; every getDefaultInstance() shares the same data.
// Write transactions take one lock (as Realm's write lock), so isInTransaction is per thread.
// Realm.resetStore() empties the store (for tests).
package io.realm

import android.content.Context
import java.io.Closeable

class Realm private constructor() : Closeable {
	private var closed = false

	val isInTransaction: Boolean get() = RealmStore.writeLock.isHeldByCurrentThread
	val isClosed: Boolean get() = closed

	fun beginTransaction() {
		check(!isInTransaction) { "The Realm is already in a write transaction" }
		RealmStore.writeLock.lock()
		RealmStore.begin()
	}

	fun commitTransaction() {
		check(isInTransaction) { "Changing Realm data can only be done from inside a transaction." }
		RealmStore.commit()
		RealmStore.writeLock.unlock()
	}

	fun cancelTransaction() {
		check(isInTransaction) { "Changing Realm data can only be done from inside a transaction." }
		RealmStore.cancel()
		RealmStore.writeLock.unlock()
	}

	fun <E : RealmModel> where(clazz: Class<E>): RealmQuery<E> = RealmQuery { RealmStore.table(clazz) }

	fun insert(obj: RealmModel) { write { RealmStore.manage(obj, false) } }
	fun insertOrUpdate(obj: RealmModel) { write { RealmStore.manage(obj, true) } }
	@Suppress("UNCHECKED_CAST")
	fun <E : RealmModel> copyToRealm(obj: E): E = write { RealmStore.manage(obj, false) as E }
	@Suppress("UNCHECKED_CAST")
	fun <E : RealmModel> copyToRealmOrUpdate(obj: E): E = write { RealmStore.manage(obj, true) as E }
	@Suppress("UNCHECKED_CAST")
	fun <E : RealmModel> copyFromRealm(obj: E): E = RealmStore.detach(obj) as E

	private fun <T> write(action: () -> T): T {
		check(isInTransaction) { "Cannot modify managed objects outside of a write transaction." }
		return action()
	}

	override fun close() {
		closed = true
	}

	companion object {
		private var context: Context? = null

		@JvmStatic
		fun init(context: Context) {
			this.context = context.applicationContext ?: context
		}

		@JvmStatic
		fun getDefaultInstance(): Realm = Realm()

		/** Not Realm API: drops every stored object and listener, and any open transaction of this thread (for tests). */
		@JvmStatic
		fun resetStore() = RealmStore.reset()
	}
}
