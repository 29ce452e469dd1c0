/*
 * Inherits every static accessor of AppContext and adds no members.
 */
package cn.jiguang.util;

public class ContextUtils extends AppContext {
}
