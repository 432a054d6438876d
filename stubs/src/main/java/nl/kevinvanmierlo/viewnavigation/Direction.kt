// Stand-in for nl.kevinvanmierlo.viewnavigation.Direction (view-navigation library), written from
// the app's callers: the direction a navigation moves in, handed to the transition.
package nl.kevinvanmierlo.viewnavigation

enum class Direction {
	FORWARD,
	BACKWARD
}
