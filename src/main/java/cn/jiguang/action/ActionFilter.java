/*
 * Subclass of cn.jiguang.filter.ActionFilter that adds nothing, so the type is also available in
 * this package.
 */
package cn.jiguang.action;

public class ActionFilter extends cn.jiguang.filter.ActionFilter {
}
