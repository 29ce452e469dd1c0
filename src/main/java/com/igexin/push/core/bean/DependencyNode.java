package com.igexin.push.core.bean;

import java.util.List;

/** A module in the dependency check: its name, what it needs and how many need it. */
public final class DependencyNode {
    public String name;
    public List<String> dependencies;
    public int inDegree;
}
