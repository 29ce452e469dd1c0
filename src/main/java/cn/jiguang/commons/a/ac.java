/*
 * Plain mutable record of a long, three strings and an int with public fields, whose toString
 * appends each after its label in declaration order.
 */
package cn.jiguang.commons.a;

import apkmanager.stringen.v1.Hd0037a65;

public final class ac {
  public long a;
  
  public String b;
  
  public String c;
  
  public int d;
  
  public String e;
  
  @Override
  public final String toString() {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(Hd0037a65._se_v1("").intern());
    stringBuilder.append(this.a);
    stringBuilder.append(Hd0037a65._se_v1("").intern());
    stringBuilder.append(this.b);
    stringBuilder.append(Hd0037a65._se_v1("").intern());
    stringBuilder.append(this.c);
    stringBuilder.append(Hd0037a65._se_v1("").intern());
    stringBuilder.append(this.d);
    stringBuilder.append(Hd0037a65._se_v1("").intern());
    stringBuilder.append(this.e);
    stringBuilder.append(Hd0037a65._se_v1("").intern());
    return stringBuilder.toString();
  }
}
