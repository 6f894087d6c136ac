/*
 * Abstract CharacterMatcher subtype adding no members; NoneMatcherBase builds on it.
 */
package ads.ipc;

abstract class FastMatcher extends CharacterMatcher {
}
