// Stand-in for Realm Java's model annotations (io.realm.annotations), read by RealmStore through reflection.
package io.realm.annotations

/** The field that identifies an object: insertOrUpdate replaces the stored object with the same key. */
@Target(AnnotationTarget.FIELD) @Retention(AnnotationRetention.RUNTIME)
annotation class PrimaryKey

/** A field the store doesn't keep. */
@Target(AnnotationTarget.FIELD) @Retention(AnnotationRetention.RUNTIME)
annotation class Ignore

@Target(AnnotationTarget.FIELD) @Retention(AnnotationRetention.RUNTIME)
annotation class Index

@Target(AnnotationTarget.FIELD) @Retention(AnnotationRetention.RUNTIME)
annotation class Required

/** A RealmResults<Parent> field that lists the stored Parents whose field [value] holds this object. */
@Target(AnnotationTarget.FIELD) @Retention(AnnotationRetention.RUNTIME)
annotation class LinkingObjects(val value: String)
