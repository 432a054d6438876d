// Stand-in for Realm Java's storage engine: one in-memory store shared by every Realm instance of the
// process. Objects put in it are "managed" (queries return the stored instances themselves); a write
// transaction snapshots the field values so that a commit can tell listeners what changed and a cancel
// can roll back. Listeners run on the main looper after the commit.
package io.realm

import android.os.Handler
import android.os.Looper
import io.realm.annotations.Ignore
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.locks.ReentrantLock

internal object RealmStore {
	private val tables = HashMap<Class<*>, MutableList<Any>>()
	private val managed: MutableSet<Any> = Collections.newSetFromMap(IdentityHashMap())
	private val deleted: MutableSet<Any> = Collections.newSetFromMap(IdentityHashMap())
	private val fieldCache = HashMap<Class<*>, List<Field>>()
	val objectListeners = IdentityHashMap<Any, MutableList<Any>>()
	// By identity: results are lists, and two equal lists (e.g. two empty ones) are different results.
	val resultsWithListeners: MutableSet<RealmResults<*>> = Collections.newSetFromMap(IdentityHashMap())
	val writeLock = ReentrantLock()
	/** Goes up on every change, so live results know when to evaluate their query again. */
	var version = 0L
		private set
	private var snapshot: IdentityHashMap<Any, Array<Any?>>? = null
	private var snapshotTables: Map<Class<*>, List<Any>>? = null

	fun isManaged(obj: Any) = obj in managed || obj in deleted
	fun isValid(obj: Any) = obj !in deleted

	@Suppress("UNCHECKED_CAST")
	fun <E> table(clazz: Class<E>): List<E> = synchronized(this) { (tables[clazz] ?: emptyList<Any>()).toList() as List<E> }

	/** The persisted fields of a model class: its own and its superclasses' below RealmObject. */
	fun fields(clazz: Class<*>): List<Field> = fieldCache.getOrPut(clazz) {
		generateSequence(clazz) { it.superclass }.takeWhile { it != RealmObject::class.java && it != Any::class.java }
				.flatMap { it.declaredFields.asSequence() }
				.filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && !it.isSynthetic && '$' !in it.name
						&& !it.isAnnotationPresent(Ignore::class.java) && !it.isAnnotationPresent(LinkingObjects::class.java) }
				.onEach { it.isAccessible = true }.toList()
	}

	fun field(clazz: Class<*>, name: String): Field = generateSequence(clazz) { it.superclass }
			.mapNotNull { c -> c.declaredFields.firstOrNull { it.name == name } }.firstOrNull()?.also { it.isAccessible = true }
			?: throw IllegalArgumentException("Invalid field name: '$name' in ${clazz.simpleName}")

	private fun primaryKey(clazz: Class<*>) = fields(clazz).firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }

	/** Puts [obj] (and the models it links to) in the store; an existing object with its primary key is updated in place. */
	fun manage(obj: Any, update: Boolean, seen: IdentityHashMap<Any, Any> = IdentityHashMap()): Any = synchronized(this) {
		if (obj in managed) return obj
		seen[obj]?.let { return it }
		val clazz = obj.javaClass
		val key = primaryKey(clazz)?.get(obj)
		val existing = primaryKey(clazz)?.let { pk -> tables[clazz]?.firstOrNull { same(pk.get(it), key) } }
		require(existing == null || update) { "Primary key value already exists: $key" }
		val target = existing ?: newInstance(clazz).also {
			tables.getOrPut(clazz) { ArrayList() }.add(it)
			managed.add(it)
			linkBacklinks(it)
		}
		seen[obj] = target
		for (f in fields(clazz)) {
			val value = f.get(obj)
			val stored = when (value) {
				is RealmModel -> manage(value, update, seen)
				is RealmList<*> -> value.map { if (it is RealmModel) manage(it, update, seen) else it }
				else -> value
			}
			setField(f, target, stored)
		}
		version++
		target
	}

	/** A @LinkingObjects field of a managed object gets live results of the objects pointing at it. */
	private fun linkBacklinks(obj: Any) {
		for (f in generateSequence(obj.javaClass) { it.superclass }.flatMap { it.declaredFields.asSequence() }) {
			val link = f.getAnnotation(LinkingObjects::class.java) ?: continue
			val parent = (f.genericType as ParameterizedType).actualTypeArguments[0] as Class<*>
			f.isAccessible = true
			f.set(obj, RealmResults(RealmQuery { table(parent) }.filter { p -> valuesOf(p, link.value).any { it === obj } }))
		}
	}

	private fun setField(f: Field, target: Any, value: Any?) {
		val current = f.get(target)
		if (value is List<*> && current is RealmList<*>) {
			@Suppress("UNCHECKED_CAST") (current as RealmList<Any?>).apply { if (this !== value) { val copy = value.toList(); clear(); addAll(copy) } }
		} else f.set(target, if (value is List<*> && f.type == RealmList::class.java) RealmList<Any?>().apply { addAll(value) } else value)
	}

	private fun newInstance(clazz: Class<*>): Any = clazz.getDeclaredConstructor().also { it.isAccessible = true }.newInstance()

	fun delete(obj: Any): Unit = synchronized(this) {
		if (managed.remove(obj)) {
			tables[obj.javaClass]?.removeIf { it === obj }
			deleted.add(obj)
			// Realm takes a deleted object out of every list that holds it
			for (owner in managed) for (f in fields(owner.javaClass)) (f.get(owner) as? RealmList<*>)?.removeIf { it === obj }
			version++
		}
	}

	/** A detached deep copy of a managed object. */
	fun detach(obj: Any, seen: IdentityHashMap<Any, Any> = IdentityHashMap()): Any {
		seen[obj]?.let { return it }
		val copy = newInstance(obj.javaClass)
		seen[obj] = copy
		for (f in fields(obj.javaClass)) {
			f.set(copy, when (val v = f.get(obj)) {
				is RealmModel -> detach(v, seen)
				is RealmList<*> -> RealmList<Any?>().apply { v.forEach { add(if (it is RealmModel) detach(it, seen) else it) } }
				else -> v
			})
		}
		return copy
	}

	private fun valuesNow(obj: Any): Array<Any?> = fields(obj.javaClass).map { f -> f.get(obj).let { if (it is List<*>) ArrayList(it) else it } }.toTypedArray()

	fun begin(): Unit = synchronized(this) {
		snapshot = IdentityHashMap<Any, Array<Any?>>().apply { managed.forEach { put(it, valuesNow(it)) } }
		snapshotTables = tables.mapValues { it.value.toList() }
	}

	fun cancel(): Unit = synchronized(this) {
		val snap = snapshot ?: return
		tables.clear()
		snapshotTables!!.forEach { (c, list) -> tables[c] = ArrayList(list) }
		managed.forEach { if (it !in snap) deleted.add(it) }
		managed.clear()
		for ((obj, values) in snap) {
			managed.add(obj)
			deleted.remove(obj)
			fields(obj.javaClass).forEachIndexed { i, f -> setField(f, obj, values[i]) }
		}
		snapshot = null
		version++
	}

	fun commit(): Unit = synchronized(this) {
		val snap = snapshot ?: return
		snapshot = null
		version++
		val changes = IdentityHashMap<Any, ObjectChangeSet>()
		for ((obj, old) in snap) {
			if (obj !in managed) changes[obj] = ObjectChangeSet(emptyArray(), true)
			else {
				val now = valuesNow(obj)
				val changed = fields(obj.javaClass).filterIndexed { i, _ -> !java.util.Objects.deepEquals(old[i], now[i]) }.map { it.name }
				if (changed.isNotEmpty()) changes[obj] = ObjectChangeSet(changed.toTypedArray(), false)
			}
		}
		Handler(Looper.getMainLooper()).post { notifyListeners(changes) }
	}

	@Suppress("UNCHECKED_CAST")
	private fun notifyListeners(changes: Map<Any, ObjectChangeSet>) {
		for ((obj, changeSet) in changes) {
			objectListeners[obj]?.toList()?.forEach { l ->
				if (objectListeners[obj]?.contains(l) != true) return@forEach
				when (l) {
					is RealmObjectChangeListener<*> -> (l as RealmObjectChangeListener<Any>).onChange(obj, changeSet)
					is RealmChangeListener<*> -> if (!changeSet.isDeleted) (l as RealmChangeListener<Any>).onChange(obj)
				}
			}
		}
		resultsWithListeners.toList().forEach { it.notifyIfChanged(changes.keys) }
	}

	fun reset(): Unit = synchronized(this) {
		deleted.addAll(managed)
		managed.clear()
		tables.clear()
		objectListeners.clear()
		resultsWithListeners.clear()
		snapshot = null
		while (writeLock.isHeldByCurrentThread) writeLock.unlock()
		version++
	}
}

/** The values at a field path ("a.b"); a list on the way gives all of its elements. */
internal fun valuesOf(obj: Any?, path: String): List<Any?> = path.split('.').fold(listOf(obj)) { acc, name ->
	acc.flatMap { o -> if (o == null) listOf(null) else RealmStore.field(o.javaClass, name).get(o).let { if (it is List<*>) it else listOf(it) } }
}

internal fun same(a: Any?, b: Any?) = if (a is Number && b is Number) compare(a, b) == 0 else a == b

@Suppress("UNCHECKED_CAST")
internal fun compare(a: Any?, b: Any?): Int = when {
	a == null || b == null -> compareValues(a != null, b != null)
	a is Number && b is Number -> if (a is Double || a is Float || b is Double || b is Float) a.toDouble().compareTo(b.toDouble()) else a.toLong().compareTo(b.toLong())
	else -> (a as Comparable<Any>).compareTo(b)
}
