/*
 * Plain mutable record with public fields and no checks: two longs, a string, six doubles, another
 * string and a flag. Its only behaviour is toString, which appends each field after its own label
 * in declaration order and closes with '}'.
 */
package cn.jiguang.commons.a;

import apkmanager.stringen.v1.Hd0037a65;

public class ab {
  public long a;
  
  public long b;
  
  public String c;
  
  public double d;
  
  public double e;
  
  public double f;
  
  public double g;
  
  public double h;
  
  public double i;
  
  public String j;
  
  public boolean k;
  
  @Override
  public String toString() {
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
    stringBuilder.append(this.f);
    stringBuilder.append(Hd0037a65._se_v1("").intern());
    stringBuilder.append(this.g);
    stringBuilder.append(Hd0037a65._se_v1("").intern());
    stringBuilder.append(this.h);
    stringBuilder.append(Hd0037a65._se_v1("").intern());
    stringBuilder.append(this.i);
    stringBuilder.append(Hd0037a65._se_v1("").intern());
    stringBuilder.append(this.j);
    stringBuilder.append(Hd0037a65._se_v1("").intern());
    stringBuilder.append(this.k);
    stringBuilder.append('}');
    return stringBuilder.toString();
  }
}
