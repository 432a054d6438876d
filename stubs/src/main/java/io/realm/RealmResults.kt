// Stand-in for Realm Java's RealmResults: a live list. It evaluates its query again whenever the store
// changed since, and its change listeners run (on the main looper) after a commit that changed its items
// or one of them. Iterators walk a snapshot, so deleting while iterating is safe.
package io.realm

class RealmResults<E> internal constructor(query: RealmQuery<E>) : AbstractList<E>() {
	private val evaluate = query.evaluator()
	private var items: List<E> = emptyList()
	private var at = -1L
	private val listeners = ArrayList<Any>()
	private var notified: List<E> = emptyList()

	private fun live(): List<E> {
		if (at != RealmStore.version) {
			items = evaluate()
			at = RealmStore.version
		}
		return items
	}

	override val size: Int get() = live().size
	override fun get(index: Int): E = live()[index]
	override fun iterator(): Iterator<E> = live().toList().iterator()
	override fun listIterator(): ListIterator<E> = live().toList().listIterator()
	override fun listIterator(index: Int): ListIterator<E> = live().toList().listIterator(index)


	fun first(defaultValue: E?): E? = live().firstOrNull() ?: defaultValue

	fun where(): RealmQuery<E> = RealmQuery { live() }
	fun sort(field: String, order: Sort = Sort.ASCENDING): RealmResults<E> = where().sort(field, order).findAll()

	fun deleteAllFromRealm(): Boolean {
		check(Realm.getDefaultInstance().isInTransaction) { "Cannot modify managed objects outside of a write transaction." }
		val all = live().toList()
		all.forEach { RealmStore.delete(it as Any) }
		return all.isNotEmpty()
	}

	fun addChangeListener(listener: RealmChangeListener<RealmResults<E>>) = addListener(listener)
	fun addChangeListener(listener: OrderedRealmCollectionChangeListener<RealmResults<E>>) = addListener(listener)
	fun removeChangeListener(listener: RealmChangeListener<RealmResults<E>>) = removeListener(listener)
	fun removeChangeListener(listener: OrderedRealmCollectionChangeListener<RealmResults<E>>) = removeListener(listener)
	fun removeAllChangeListeners() {
		listeners.clear()
		RealmStore.resultsWithListeners.remove(this)
	}

	private fun addListener(listener: Any) {
		if (listeners.isEmpty()) notified = live().toList()
		listeners.add(listener)
		RealmStore.resultsWithListeners.add(this)
	}

	private fun removeListener(listener: Any) {
		listeners.remove(listener)
		if (listeners.isEmpty()) RealmStore.resultsWithListeners.remove(this)
	}

	/** Called after a commit with the objects it changed or deleted. */
	@Suppress("UNCHECKED_CAST")
	internal fun notifyIfChanged(changed: Set<Any>) {
		val now = live().toList()
		val same = now.size == notified.size && now.indices.all { now[it] === notified[it] }
		if (same && now.none { (it as Any) in changed }) return
		notified = now
		for (l in listeners.toList()) {
			if (l !in listeners) continue
			when (l) {
				is RealmChangeListener<*> -> (l as RealmChangeListener<RealmResults<E>>).onChange(this)
				is OrderedRealmCollectionChangeListener<*> -> (l as OrderedRealmCollectionChangeListener<RealmResults<E>>).onChange(this, OrderedCollectionChangeSet())
			}
		}
	}
}
