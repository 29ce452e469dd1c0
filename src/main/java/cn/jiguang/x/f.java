/*
 * An empty subclass: each member comes from cn.jiguang.control3.f.
 */
package cn.jiguang.x;

public class f extends cn.jiguang.control3.f {
}
