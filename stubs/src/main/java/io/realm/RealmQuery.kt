// Stand-in for Realm Java's RealmQuery: conditions on fields (found by reflection; a dotted path follows
// links; a list field matches when any element does), joined by AND, or(), not() and groups; then
// sort/distinct/limit in the order called. findAll() gives live RealmResults.
package io.realm

class RealmQuery<E> internal constructor(private val source: () -> List<E>) {
	/** A group is an OR of AND-lists of conditions; not() before beginGroup() negates the whole group. */
	private class Group(val negated: Boolean) {
		val ors = mutableListOf(mutableListOf<(Any?) -> Boolean>())
		fun predicate(): (Any?) -> Boolean {
			val terms = ors.map { it.toList() }
			return { o -> terms.any { all -> all.all { it(o) } } }
		}
	}

	private val groups = ArrayDeque(listOf(Group(false)))
	private var negateNext = false
	private val steps = ArrayList<(List<E>) -> List<E>>()

	internal fun filter(test: (Any?) -> Boolean): RealmQuery<E> {
		val negate = negateNext
		negateNext = false
		groups.last().ors.last().add(if (negate) { o -> !test(o) } else test)
		return this
	}

	private fun match(field: String, test: (Any?) -> Boolean) = filter { o -> valuesOf(o, field).any(test) }

	fun equalTo(field: String, value: Any?) = match(field) { same(it, value) }
	fun equalTo(field: String, value: String?, case: Case) = match(field) { (it as String?).equals(value, case == Case.INSENSITIVE) }
	fun notEqualTo(field: String, value: Any?) = not().equalTo(field, value)
	fun greaterThan(field: String, value: Number) = match(field) { it != null && compare(it, value) > 0 }
	fun greaterThanOrEqualTo(field: String, value: Number) = match(field) { it != null && compare(it, value) >= 0 }
	fun lessThan(field: String, value: Number) = match(field) { it != null && compare(it, value) < 0 }
	fun lessThanOrEqualTo(field: String, value: Number) = match(field) { it != null && compare(it, value) <= 0 }
	fun contains(field: String, value: String, case: Case = Case.SENSITIVE) =
			match(field) { (it as String?)?.contains(value, case == Case.INSENSITIVE) == true }
	/** An empty array matches nothing. */
	fun `in`(field: String, values: Array<out Any?>) = match(field) { v -> values.any { same(v, it) } }

	fun not() = apply { negateNext = true }
	fun and() = this
	fun or() = apply { groups.last().ors.add(mutableListOf()) }
	fun beginGroup() = apply { groups.addLast(Group(negateNext)); negateNext = false }
	fun endGroup(): RealmQuery<E> {
		val group = groups.removeLast()
		negateNext = group.negated
		return filter(group.predicate())
	}

	/** Sorts are stable, so an earlier sort orders the items that a later one finds equal. */
	fun sort(field: String, order: Sort = Sort.ASCENDING) = apply {
		val comparator = Comparator<E> { a, b -> compare(valuesOf(a, field).firstOrNull(), valuesOf(b, field).firstOrNull()) }
		steps.add { it.sortedWith(if (order == Sort.ASCENDING) comparator else comparator.reversed()) }
	}
	fun distinct(field: String) = apply { steps.add { list -> list.distinctBy { valuesOf(it, field).firstOrNull() } } }
	fun limit(limit: Long) = apply { steps.add { it.take(limit.toInt()) } }

	/** A fixed copy of the query as it stands, evaluated again on each call. */
	internal fun evaluator(): () -> List<E> {
		check(groups.size == 1) { "Missing endGroup()" }
		val test = groups.first().predicate()
		val after = steps.toList()
		return { after.fold(source().filter(test)) { list, step -> step(list) } }
	}

	fun findAll(): RealmResults<E> = RealmResults(this)
	fun findFirst(): E? = evaluator()().firstOrNull()
	fun count(): Long = evaluator()().size.toLong()
}
