/*
 * Inherits every static accessor of AppContext and adds no members.
 */
package cn.jiguang.util;

public class ContextHolder extends AppContext {
}
