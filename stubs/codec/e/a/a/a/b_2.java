/*
 * Stand-in for an outside interface that the Base64 codec e.a.a.a.a.a_2 implements; it calls no
 * member of it.
 */
package e.a.a.a;

public interface b_2 {
}
