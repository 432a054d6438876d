// Stand-in for Realm Java's RealmList: a plain list; the store copies its elements when it stores an object.
package io.realm

class RealmList<E>() : ArrayList<E>() {
	constructor(vararg items: E) : this() {
		addAll(items)
	}
}
